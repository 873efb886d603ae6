/*
 * Turns a concept's step input into one of two output values by running fuzzy rules. On the first
 * activate, readBlock loads the file and FclReader splits it into tokens, then parses them front
 * to back with one cursor into FunctionBlocks. The block whose outputs include the wanted variable
 * is cached and reused for every later call, including calls for other concepts that share this
 * activator. Each call maps the concept's inputs by source onto the block's input variables.
 * evaluate then combines rule strengths and takes a sampled centre of gravity, which the threshold
 * turns into high or low.
 */
package fcm.act;

import fcm.Concept;
import fcm.ConceptActivator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes the output of a concept with fuzzy rules read from an FCL file (a path relative to the
 * working directory), the first time it is needed. The function block that declares the output
 * variable is used: each of its input variables takes the input that the concept received from the
 * source concept of the same name, or else the concept's whole input. The output is high when the
 * defuzzified value is above the threshold, else low.
 *
 * When a trigger concept is named, the rules only run while the input from the trigger is
 * positive, and that input is not part of the whole input; otherwise the output is low.
 *
 * The FCL read covers: FUNCTION_BLOCK, VAR_INPUT, VAR_OUTPUT, FUZZIFY and DEFUZZIFY with terms as
 * lists of points (x, y), METHOD : COG, DEFAULT, and RULEBLOCKs with AND : MIN or PROD, OR : MAX
 * or ASUM, and rules "IF v IS [NOT] t {AND|OR v IS [NOT] t} THEN v IS t {, v IS t} [WITH w]".
 * Activation is MIN and accumulation MAX.
 */
public class FuzzyActivator extends ConceptActivator {

    /**
     * The output range is sampled at COG_SAMPLES + 1 evenly spaced points, so the centre of
     * gravity is approximate; a larger value refines it but costs more per activation.
     */
    private static final int COG_SAMPLES = 1000;

    private final String fclFile;
    private final String variable;
    private final double low;
    private final double high;
    private final String trigger;

    /**
     * Null until the first activate. If reading throws, it stays null and the next call reads the
     * file again.
     */
    private FunctionBlock block = null;

    public FuzzyActivator(String fclFile, String variable, double threshold, double low, double high, String trigger) {
        super(threshold);
        // The rules see the inputs of the step only.
        setIncludePreviousOutput(false);
        this.fclFile = fclFile;
        this.variable = variable;
        this.low = low;
        this.high = high;
        this.trigger = trigger;
    }

    @Override
    public double activate(Concept c) {
        // The file is read lazily, so a bad path or bad FCL only surfaces at the first step, not
        // at construction.
        if (block == null) {
            block = readBlock();
        }
        Map<String, Double> bySource = c.getInputsBySource();
        // With the previous output excluded this is just the step input. Example: inputs by source
        // {a: 0.4, t: 1.0} with trigger t give whole 1.4, then 0.4 after the trigger's share is
        // removed.
        double whole = sum(c);
        // An empty trigger means no trigger; a null one cannot be used here.
        if (!trigger.isEmpty()) {
            double triggerInput = bySource.getOrDefault(trigger, 0.0);
            if (triggerInput <= 0.0) {
                return low;
            }
            whole -= triggerInput;
        }
        Map<String, Double> values = new HashMap<>();
        for (String in : block.inputs) {
            // Example: block inputs [a, speed] with only a among the sources: a gets 0.4 and speed
            // gets whole.
            values.put(in, bySource.containsKey(in) ? bySource.get(in) : whole);
        }
        // The comparison is strict, so a value equal to the threshold gives low.
        return (block.evaluate(values, variable) > threshold) ? high : low;
    }

    private FunctionBlock readBlock() {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(fclFile)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // All blocks of the file are parsed before the search; the first one in file order that
        // declares the variable wins.
        for (FunctionBlock b : new FclReader(text).read()) {
            if (b.outputs.contains(variable)) {
                return b;
            }
        }
        throw new IllegalArgumentException("No function block of " + fclFile + " has the output " + variable);
    }

    private static class Rule {
        // Conditions as variable, term and whether negated, joined by the operators in order.
        final List<String[]> conditions = new ArrayList<>();
        final List<Boolean> negated = new ArrayList<>();
        /**
         * Holds one entry fewer than conditions; operators.get(i - 1) joins condition i to the
         * result so far.
         */
        final List<String> operators = new ArrayList<>();
        final List<String[]> conclusions = new ArrayList<>();
        double weight = 1.0;
    }

    private static class FunctionBlock {
        final List<String> inputs = new ArrayList<>();
        final List<String> outputs = new ArrayList<>();
        /**
         * Variable, then term name, then points in file order; membership and the range in
         * evaluate read them as ascending in x.
         */
        final Map<String, Map<String, double[][]>> terms = new HashMap<>();
        final Map<String, Double> defaults = new HashMap<>();
        final List<Rule> rules = new ArrayList<>();
        /**
         * Kept parallel to rules: entry r is the AND/OR setting in force when rule r was read.
         */
        final List<Boolean> andIsProduct = new ArrayList<>();
        final List<Boolean> orIsSum = new ArrayList<>();

        double evaluate(Map<String, Double> values, String output) {
            // Strength of each term of the output, accumulated by MAX.
            Map<String, Double> strengths = new LinkedHashMap<>();
            for (int r = 0; r < rules.size(); r++) {
                Rule rule = rules.get(r);
                double s = 0.0;
                for (int i = 0; i < rule.conditions.size(); i++) {
                    String[] cond = rule.conditions.get(i);
                    // The condition's variable must be a block input with a fuzzified term of that
                    // name, since both lookups are used unchecked.
                    double m = membership(terms.get(cond[0]).get(cond[1]), values.get(cond[0]));
                    if (rule.negated.get(i)) {
                        m = 1.0 - m;
                    }
                    // Conditions are folded left to right with no precedence, so "a AND b OR c" is
                    // (a AND b) OR c. ASUM example: s 0.5 and m 0.4 give 0.5 + 0.4 - 0.2 = 0.7.
                    if (i == 0) {
                        s = m;
                    } else if (rule.operators.get(i - 1).equals("AND")) {
                        s = andIsProduct.get(r) ? s * m : Math.min(s, m);
                    } else {
                        s = orIsSum.get(r) ? s + m - s * m : Math.max(s, m);
                    }
                }
                s *= rule.weight;
                for (String[] concl : rule.conclusions) {
                    if (concl[0].equals(output)) {
                        // Conclusions on other outputs are ignored; several rules for the same
                        // term keep the strongest.
                        strengths.merge(concl[1], s, Math::max);
                    }
                }
            }

            // Centre of gravity of the output terms, each cut at its strength (activation MIN).
            Map<String, double[][]> outTerms = terms.get(output);
            double lo = Double.MAX_VALUE;
            double hi = -Double.MAX_VALUE;
            // The range covers every term of the output, including terms that no rule reached.
            for (double[][] points : outTerms.values()) {
                lo = Math.min(lo, points[0][0]);
                hi = Math.max(hi, points[points.length - 1][0]);
            }
            double area = 0.0;
            double moment = 0.0;
            // Example: lo 0 and hi 10 give x = 0, 0.01, and so on up to 10.
            for (int i = 0; i <= COG_SAMPLES; i++) {
                double x = lo + (hi - lo) * i / COG_SAMPLES;
                double mu = 0.0;
                for (Map.Entry<String, Double> e : strengths.entrySet()) {
                    // Each term is cut at its strength, and the cut terms are joined by taking the
                    // largest value at each x.
                    mu = Math.max(mu, Math.min(e.getValue(), membership(outTerms.get(e.getKey()), x)));
                }
                area += mu;
                moment += mu * x;
            }
            // No rule gave any strength inside the range, so the DEFAULT of the output is used, or
            // 0.0 without one.
            if (area == 0.0) {
                return defaults.getOrDefault(output, 0.0);
            }
            return moment / area;
        }

        // Piecewise linear through the points, flat beyond the first and the last.
        static double membership(double[][] points, double x) {
            // Example: points (0,0), (5,1), (10,0) at x 2.5 give 0 + 1 * 2.5 / 5 = 0.5; two points
            // with the same x make a vertical step that takes the later y.
            if (x <= points[0][0]) {
                return points[0][1];
            }
            for (int i = 1; i < points.length; i++) {
                if (x <= points[i][0]) {
                    double[] a = points[i - 1];
                    double[] b = points[i];
                    return (b[0] == a[0]) ? b[1] : a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
                }
            }
            return points[points.length - 1][1];
        }
    }

    private static class FclReader {
        /**
         * ":=" is tried before the single ":" so assignments stay one token; numbers carry their
         * own sign and exponent. Characters that match nothing are dropped.
         */
        private static final Pattern TOKEN = Pattern.compile(":=|[A-Za-z_][A-Za-z0-9_]*|[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?|[:;(),]");

        private final List<String> tokens = new ArrayList<>();
        private int pos = 0;

        FclReader(String text) {
            // Block comments, which may span lines, and line comments become spaces, so the tokens
            // on either side of them stay apart.
            String plain = text.replaceAll("(?s)\\(\\*.*?\\*\\)", " ").replaceAll("//[^\\n]*", " ");
            Matcher m = TOKEN.matcher(plain);
            while (m.find()) {
                tokens.add(m.group());
            }
        }

        List<FunctionBlock> read() {
            List<FunctionBlock> blocks = new ArrayList<>();
            // Every block must start with FUNCTION_BLOCK; any other token between blocks throws.
            while (pos < tokens.size()) {
                expect("FUNCTION_BLOCK");
                // The block name is optional.
                if (!isKeyword(peek())) {
                    next();
                }
                blocks.add(readBlock());
            }
            return blocks;
        }

        private FunctionBlock readBlock() {
            FunctionBlock b = new FunctionBlock();
            while (true) {
                String t = next();
                // Section keywords match in any case; anything else, including VAR or RULEBLOCK
                // misspelled, throws.
                switch (t.toUpperCase()) {
                    case "END_FUNCTION_BLOCK":
                        return b;
                    case "VAR_INPUT":
                        readVariables(b.inputs);
                        break;
                    case "VAR_OUTPUT":
                        readVariables(b.outputs);
                        break;
                    case "FUZZIFY":
                        readTerms(b, next(), "END_FUZZIFY");
                        break;
                    case "DEFUZZIFY":
                        readTerms(b, next(), "END_DEFUZZIFY");
                        break;
                    case "RULEBLOCK":
                        readRules(b);
                        break;
                    default:
                        throw new IllegalArgumentException("Unexpected " + t + " in FCL");
                }
            }
        }

        private void readVariables(List<String> variables) {
            // Each declaration reads as "name : type ;". The type is skipped, and the END_VAR is
            // consumed after the loop.
            while (!peek().equalsIgnoreCase("END_VAR")) {
                variables.add(next());
                expect(":");
                skipStatement();
            }
            next();
        }

        private void readTerms(FunctionBlock b, String var, String end) {
            Map<String, double[][]> terms = b.terms.computeIfAbsent(var, k -> new HashMap<>());
            while (!peek().equalsIgnoreCase(end)) {
                // Statements other than TERM, DEFAULT and METHOD, such as RANGE or ACCU, are
                // skipped up to their semicolon.
                String t = next().toUpperCase();
                if (t.equals("TERM")) {
                    String term = next();
                    expect(":=");
                    List<double[]> points = new ArrayList<>();
                    // The points must follow ":=" directly as (x, y) pairs; at least one is
                    // required.
                    while (peek().equals("(")) {
                        next();
                        double x = Double.parseDouble(next());
                        expect(",");
                        double y = Double.parseDouble(next());
                        expect(")");
                        points.add(new double[]{x, y});
                    }
                    if (points.isEmpty()) {
                        throw new IllegalArgumentException("Term " + term + " of " + var + " has no points");
                    }
                    expect(";");
                    // A later term with the same name replaces the earlier one.
                    terms.put(term, points.toArray(new double[0][]));
                } else if (t.equals("DEFAULT")) {
                    expect(":=");
                    b.defaults.put(var, Double.parseDouble(next()));
                    // Whatever follows the default value up to the semicolon is skipped.
                    skipStatement();
                } else if (t.equals("METHOD")) {
                    expect(":");
                    String method = next();
                    if (!method.equalsIgnoreCase("COG")) {
                        throw new IllegalArgumentException("Unsupported defuzzification " + method);
                    }
                    expect(";");
                } else {
                    skipStatement();
                }
            }
            next();
        }

        private void readRules(FunctionBlock b) {
            // The rule block name is optional, told apart from content by isKeyword.
            if (!isKeyword(peek())) {
                next();
            }
            // The settings restart at MIN and MAX for each RULEBLOCK and apply only to the rules
            // read after them.
            boolean andIsProduct = false;
            boolean orIsSum = false;
            while (!peek().equalsIgnoreCase("END_RULEBLOCK")) {
                String t = next().toUpperCase();
                if (t.equals("AND")) {
                    expect(":");
                    andIsProduct = next().equalsIgnoreCase("PROD");
                    expect(";");
                } else if (t.equals("OR")) {
                    expect(":");
                    orIsSum = next().equalsIgnoreCase("ASUM");
                    expect(";");
                } else if (t.equals("RULE")) {
                    // The rule label is skipped.
                    next();
                    expect(":");
                    b.rules.add(readRule());
                    b.andIsProduct.add(andIsProduct);
                    b.orIsSum.add(orIsSum);
                } else {
                    skipStatement();
                }
            }
            next();
        }

        private Rule readRule() {
            Rule rule = new Rule();
            expect("IF");
            while (true) {
                String var = next();
                expect("IS");
                // NOT may follow IS and inverts the membership of that condition.
                boolean not = peek().equalsIgnoreCase("NOT");
                if (not) {
                    next();
                }
                rule.conditions.add(new String[]{var, next()});
                rule.negated.add(not);
                // After each condition comes THEN, AND or OR; any other token throws.
                String op = next().toUpperCase();
                if (op.equals("THEN")) {
                    break;
                }
                if (!op.equals("AND") && !op.equals("OR")) {
                    throw new IllegalArgumentException("Unexpected " + op + " in rule");
                }
                rule.operators.add(op);
            }
            while (true) {
                String var = next();
                expect("IS");
                rule.conclusions.add(new String[]{var, next()});
                String t = next().toUpperCase();
                // WITH may follow any conclusion and sets the weight of the whole rule; a later
                // WITH overwrites an earlier one.
                if (t.equals("WITH")) {
                    rule.weight = Double.parseDouble(next());
                    t = next();
                }
                if (t.equals(";")) {
                    return rule;
                }
                if (!t.equals(",")) {
                    throw new IllegalArgumentException("Unexpected " + t + " in rule");
                }
            }
        }

        /**
         * Used to tell optional block and rule block names from the keywords that may follow
         * instead.
         */
        private boolean isKeyword(String t) {
            String u = t.toUpperCase();
            return u.startsWith("VAR_") || u.equals("FUZZIFY") || u.equals("DEFUZZIFY") || u.equals("RULEBLOCK")
                    || u.startsWith("END_") || u.equals("AND") || u.equals("OR") || u.equals("RULE");
        }

        /**
         * Consumes up to and including the next semicolon, and throws if the tokens run out first.
         */
        private void skipStatement() {
            while (!next().equals(";")) {
                // skipped
            }
        }

        private String peek() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("Unexpected end of FCL");
            }
            return tokens.get(pos);
        }

        private String next() {
            String t = peek();
            pos++;
            return t;
        }

        private void expect(String expected) {
            String t = next();
            // Matching ignores case, so keywords may be written in any case.
            if (!t.equalsIgnoreCase(expected)) {
                throw new IllegalArgumentException("Expected " + expected + " but found " + t + " in FCL");
            }
        }
    }
}
