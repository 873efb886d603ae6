/*
 * Runs each fuzzy cognitive map class once on a few input concepts and checks the concept values
 * it ends with. It also checks how many steps a concept took to change, and for some maps the
 * paths between concepts and a concept's display name. Every test builds a fresh map with the same
 * parameter list, executes it through run, and then queries that same instance, so each read
 * depends on execute having already run.
 */
package renbefen.fcms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FcmMapsTest {

    /**
     * The same parameter list is handed to every map constructor in this class.
     */
    private static final List<String> PARAMS = Arrays.asList("truck1", "guard1");

    /**
     * Executes the map once and returns that same instance, so a test can build, run and query in
     * one expression. Concepts not named in the inputs map are not passed to execute at all.
     */
    private static FcmInstance run(FcmInstance fcm, Map<String, Double> inputs) {
        fcm.execute(inputs);
        return fcm;
    }

    @Test
    void driveUnloadNeedsDrivingAndIn() {
        // With both driving and in at 1.0, unload reaches 1.0 and changes after two steps. With in
        // alone, the second check shows unload stays at 0.0.
        FcmInstance both = run(new drive_unload(PARAMS), Map.of("driving", 1.0, "in", 1.0));
        assertEquals(1.0, both.getConceptValue("unload"));
        assertEquals(2, both.getConceptValueChangeDuration("unload"));

        assertEquals(0.0, run(new drive_unload(PARAMS), Map.of("in", 1.0)).getConceptValue("unload"));
    }

    @Test
    void loadDriveUnloadRunsTheActionsInTurn() {
        // Only at_from and at_obj_from are set, and the three actions still all reach 1.0.
        FcmInstance fcm = run(new load_drive_unload(PARAMS), Map.of("at_from", 1.0, "at_obj_from", 1.0));
        assertEquals(List.of(1.0, 1.0, 1.0), List.of(fcm.getConceptValue("load"), fcm.getConceptValue("drive"),
                fcm.getConceptValue("unload")));
        // The steps 1, 2 and 4 give the order load, then drive, then unload, with a gap of two
        // steps before unload.
        assertEquals(List.of(1, 2, 4), List.of(fcm.getConceptValueChangeDuration("load"),
                fcm.getConceptValueChangeDuration("drive"), fcm.getConceptValueChangeDuration("unload")));

        // Two routes are expected: one passes through drive, and the other goes from load straight
        // to unload.
        Set<List<String>> paths = fcm.getAllPaths(Set.of("load", "drive", "unload"));
        assertEquals(new HashSet<>(List.of(List.of("load", "drive", "unload"), List.of("load", "unload"))), paths);
        assertEquals(2, fcm.getMap().getDelayBetweenConcepts("load", "at_to"));
    }

    @Test
    void blackoutIsRepairedAfterBothLags() {
        // StartBlackout alone is enough. RepairingBlackout changes at step 2 and BlackoutRepaired
        // at step 4, so the two lags add up.
        FcmInstance fcm = run(new Blackout(PARAMS), Map.of("StartBlackout", 1.0));
        assertEquals(1.0, fcm.getConceptValue("BlackoutRepaired"));
        assertEquals(2, fcm.getConceptValueChangeDuration("RepairingBlackout"));
        assertEquals(4, fcm.getConceptValueChangeDuration("BlackoutRepaired"));
        assertEquals("The blackout has been repaired", fcm.getConceptValueFancyName("BlackoutRepaired"));
    }

    @Test
    void detectEscapeFailsOnlyWithNoise() {
        // Noise decides the outcome: at 1.0 the prisoner is not detected, and at 0.0 the prisoner
        // is.
        assertEquals(0.0, run(new DetectEscape(PARAMS), Map.of("Noise", 1.0)).getConceptValue("DetectPrisoner"));
        assertEquals(1.0, run(new DetectEscape(PARAMS), Map.of("Noise", 0.0)).getConceptValue("DetectPrisoner"));
    }

    @Test
    void forgetInjuryKillsOnlyWithBothCauses() {
        // With both causes, VictDie reaches 1.0 at step 6. With InjuryGravity alone,
        // VictNotBreathing stays at 0.0.
        FcmInstance both = run(new ForgetInjury(PARAMS), Map.of("CoverInjury", 1.0, "InjuryGravity", 1.0));
        assertEquals(1.0, both.getConceptValue("VictDie"));
        assertEquals(6, both.getConceptValueChangeDuration("VictDie"));

        FcmInstance gravity = run(new ForgetInjury(PARAMS), Map.of("InjuryGravity", 1.0));
        assertEquals(0.0, gravity.getConceptValue("VictNotBreathing"));
    }

    @Test
    void stealKeyHitsWhenDetectedByAnAngryGuard() {
        FcmInstance fcm = run(new StealKey(PARAMS), Map.of("Stealth", 0.0, "DistractedGuard", 0.0, "AngryGuard", 1.0));
        assertEquals(1.0, fcm.getConceptValue("DetectSteal"));
        // assertEquals on doubles without a delta, so HitPrisoner must come out exactly 0.2.
        assertEquals(0.2, fcm.getConceptValue("HitPrisoner"));
        assertEquals("YouGetHit", fcm.getConceptValueFancyName("HitPrisoner"));
    }

    @Test
    void boardFlyDebarkAndFlyDebarkDebarkFromAt() {
        // For board_fly_debark, at alone is enough for debark. For fly_debark, in is also needed,
        // as the last two checks show.
        assertEquals(1.0, run(new board_fly_debark(PARAMS), Map.of("at", 1.0)).getConceptValue("debark"));

        assertEquals(1.0, run(new fly_debark(PARAMS), Map.of("at", 1.0, "in", 1.0)).getConceptValue("debark"));
        assertEquals(0.0, run(new fly_debark(PARAMS), Map.of("at", 1.0)).getConceptValue("debark"));
    }

    @Test
    void loadDriveDrivesAfterLoading() {
        FcmInstance fcm = run(new load_drive(PARAMS), Map.of("driving", 1.0, "at_obj_from", 1.0));
        assertEquals(1.0, fcm.getConceptValue("drive"));
        assertEquals(1, fcm.getConceptValueChangeDuration("load"));
    }

    @Test
    void refuelFlyRefuelsOnlyWhenFuelIsShort() {
        // fuel 0.6 covers conso 0.4, so the map flies without refuelling. With fuel 0.2, below
        // conso, it both flies and refuels.
        FcmInstance enough = run(new refuel_fly(PARAMS), Map.of("fuel", 0.6, "conso", 0.4, "capacity", 1.0));
        assertEquals(List.of(1.0, 0.0), List.of(enough.getConceptValue("fly"), enough.getConceptValue("refuel")));

        FcmInstance shortFuel = run(new refuel_fly(PARAMS), Map.of("fuel", 0.2, "conso", 0.4, "capacity", 1.0));
        assertEquals(List.of(1.0, 1.0), List.of(shortFuel.getConceptValue("fly"), shortFuel.getConceptValue("refuel")));
    }

    @Test
    void drivelogExtendedDetachesAndUnsecuresWhenNotNeeded() {
        // A chained and secured truck detaches and unsecures, and drive still comes out at 1.0.
        // noop_chain stays at 0.0.
        FcmInstance fcm = run(new drivelog_extended(PARAMS), Map.of("has_chain", 1.0, "is_secured", 1.0));
        assertEquals(List.of(1.0, 1.0, 0.0, 1.0), List.of(fcm.getConceptValue("detach_chain"),
                fcm.getConceptValue("unsecure"), fcm.getConceptValue("noop_chain"), fcm.getConceptValue("drive")));
    }

    @Test
    void drivelogExtendedAttachesAndSecuresOnABadRoadAtFullLoad() {
        // A bad road, a full load and a risky path together set both attach_chain and secure.
        FcmInstance fcm = run(new drivelog_extended(PARAMS), Map.of("road_condition", 1.0, "total_load", 1.0, "risk_path", 1.0));
        assertEquals(List.of(1.0, 1.0), List.of(fcm.getConceptValue("attach_chain"), fcm.getConceptValue("secure")));
    }

    @Test
    void medivacMapsPassInputsAlongTheirConnections() {
        // set_high_wind alone turns on both medivac_goes_back and set_low_wind.
        FcmInstance wind = run(new medivac_perturbations_to_land(PARAMS), Map.of("set_high_wind", 1.0));
        assertEquals(List.of(1.0, 1.0), List.of(wind.getConceptValue("medivac_goes_back"), wind.getConceptValue("set_low_wind")));

        assertEquals(1.0, run(new medivac_called(PARAMS), Map.of("medivac_called", 1.0)).getConceptValue("medivac_arriving"));
        // Adding total_victims at 1.0 keeps medivac_arriving at 0.0 even when medivac_called is
        // set.
        assertEquals(0.0, run(new medivac_called(PARAMS), Map.of("medivac_called", 1.0, "total_victims", 1.0))
                .getConceptValue("medivac_arriving"));
    }
}
