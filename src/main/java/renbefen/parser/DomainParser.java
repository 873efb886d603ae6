/*
 * Parses a domain or problem text by tokenizing all of it with DomainLexer first, then descending
 * recursively over the token list, with the current token as one token of lookahead and peek and
 * tokenAfterArguments for more. parseDomain fills a new Domain and keeps methods and duration
 * distributions in this parser; parseProblem reads against a given Domain, filling a World, a
 * State and a Goal. Names are resolved as they are read, so a type, predicate, function, numeric
 * or action must be defined before the text uses it. Model calls that throw RuntimeException go
 * through model or modelDo so that the error gets a token position.
 */
package renbefen.parser;

import renbefen.fcms.FcmInstance;
import renbefen.model.ActionDef;
import renbefen.model.Argument;
import renbefen.model.Arguments;
import renbefen.model.ConditionDef;
import renbefen.model.ConditionDefExpNumCompare;
import renbefen.model.ConditionDefFunctionTest;
import renbefen.model.ConditionDefLiteral;
import renbefen.model.ConditionDefVarsDiff;
import renbefen.model.CostDef;
import renbefen.model.Domain;
import renbefen.model.EffectDef;
import renbefen.model.EffectDefFunctionAssign;
import renbefen.model.EffectDefLiteral;
import renbefen.model.EffectDefNumericAssign;
import renbefen.model.EffectDefNumericIncrease;
import renbefen.model.ExpConstant;
import renbefen.model.ExpDistribution;
import renbefen.model.ExpDistributionConstant;
import renbefen.model.ExpDistributionExponential;
import renbefen.model.ExpDistributionNormal;
import renbefen.model.ExpDistributionUniform;
import renbefen.model.ExpDivide;
import renbefen.model.ExpMinus;
import renbefen.model.ExpMult;
import renbefen.model.ExpNumeric;
import renbefen.model.ExpObject;
import renbefen.model.ExpObjectFunc;
import renbefen.model.ExpObjectUndefined;
import renbefen.model.ExpObjectVar;
import renbefen.model.ExpPlus;
import renbefen.model.Expression;
import renbefen.model.FcmDef;
import renbefen.model.FunctionDef;
import renbefen.model.Goal;
import renbefen.model.InputDef;
import renbefen.model.InputNumericDef;
import renbefen.model.InputPredicateDef;
import renbefen.model.Literal;
import renbefen.model.MethodDef;
import renbefen.model.Model;
import renbefen.model.ModelDef;
import renbefen.model.NumericDef;
import renbefen.model.OutputDef;
import renbefen.model.OutputNumericExpDef;
import renbefen.model.OutputPredicateDef;
import renbefen.model.Predicate;
import renbefen.model.RefTimePoint;
import renbefen.model.State;
import renbefen.model.SubGoal;
import renbefen.model.SubGoalFunction;
import renbefen.model.SubGoalLiteral;
import renbefen.model.World;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Reads a domain or a problem into the model (see the files in exemples/ for the language).
 *
 * A domain: {@code domain NAME { ... }} holding types, concepts, the world and state definitions
 * (predicates, functions, numerics), the criteria, actions (with their methods) and FCMs.
 * A problem: sections {@code world { objects and static facts }}, {@code state { initial facts }},
 * {@code goal { subgoals }} and {@code criteria { targets }}, read against a parsed domain.
 * Conditions hold at start unless marked {@code @overall}; effects happen at end unless marked
 * {@code @start}. Errors are ParseExceptions with the line and column of the faulty token.
 */
public class DomainParser implements DomainParserConstants {

    /**
     * Symbol kinds are looked up by their text once, when the class is initialised;
     * DomainLexer.kindOf throws for any text its table lacks.
     */
    private static final int LBRACE = DomainLexer.kindOf("{");
    private static final int RBRACE = DomainLexer.kindOf("}");
    private static final int COMMA = DomainLexer.kindOf(",");
    private static final int MINUS = DomainLexer.kindOf("-");
    private static final int SEMICOLON = DomainLexer.kindOf(";");
    private static final int COLON = DomainLexer.kindOf(":");
    private static final int AT = DomainLexer.kindOf("@");
    private static final int NOT = DomainLexer.kindOf("!");
    private static final int NEQ = DomainLexer.kindOf("!=");
    private static final int ASSIGN = DomainLexer.kindOf("=");
    private static final int EQ = DomainLexer.kindOf("==");
    private static final int LT = DomainLexer.kindOf("<");
    private static final int LTEQ = DomainLexer.kindOf("<=");
    private static final int GT = DomainLexer.kindOf(">");
    private static final int GTEQ = DomainLexer.kindOf(">=");
    private static final int PLUS = DomainLexer.kindOf("+");
    private static final int STAR = DomainLexer.kindOf("*");
    private static final int SLASH = DomainLexer.kindOf("/");
    private static final int LPAREN = DomainLexer.kindOf("(");
    private static final int RPAREN = DomainLexer.kindOf(")");
    private static final int PLUSASSIGN = DomainLexer.kindOf("+=");
    private static final int MINUSASSIGN = DomainLexer.kindOf("-=");

    /**
     * The whole input, read eagerly by the constructor; start tokenizes it again on each parse
     * call.
     */
    private final String text;
    private List<Token> tokens;
    /**
     * token is always tokens.get(index), and index never goes past the final EOF token, so the
     * parser reads token without bounds checks.
     */
    private int index;
    // current token
    private Token token;

    /**
     * Set by parseDomain to a new Domain, or by parseProblem to the one passed in; every name
     * lookup reads it.
     */
    private Domain domain;
    private final List<MethodDef> methods = new ArrayList<>();
    /**
     * A LinkedHashMap keeps the duration distributions in the order their actions were read.
     */
    private final Map<String, ExpDistribution> durationDistributions = new LinkedHashMap<>();

    /**
     * Built by parseProblem. state stays null until endObjects runs, so a null state also means
     * the object list is still open.
     */
    private World world;
    private State state;

    public DomainParser(Reader reader) {
        // Reads the whole reader into memory in 4096-char chunks. An IOException is rethrown
        // unchecked, so the constructor declares no checked exception.
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        text = sb.toString();
    }

    public DomainParser(InputStream in) {
        // Bytes are decoded as UTF-8 whatever the platform default is.
        this(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Methods read with the actions (the domain holds none).
     */
    public List<MethodDef> getMethods() {
        return methods;
    }

    /**
     * Duration distributions by action name; the action itself holds the mean as its duration.
     */
    public Map<String, ExpDistribution> getDurationDistributions() {
        return durationDistributions;
    }

    /*
     * Tokens.
     */

    private void start() throws ParseException {
        // The lexer runs over the whole text up front, so a lexical error anywhere is thrown
        // before any syntax is checked.
        tokens = new DomainLexer(text).tokenize();
        index = 0;
        token = tokens.get(0);
    }

    private Token peek(int n) {
        // Clamped to the last token, which tokenize always makes EOF, so looking ahead past the
        // end returns EOF.
        return tokens.get(Math.min(index + n, tokens.size() - 1));
    }

    private Token next() {
        Token t = token;
        // Also clamped: once at EOF, next keeps returning EOF and leaves token on it, so a loop
        // waiting for a closing brace meets EOF and fails in consume instead of running off the
        // list.
        index = Math.min(index + 1, tokens.size() - 1);
        token = tokens.get(index);
        return t;
    }

    /**
     * Consumes the current token only when it has the given kind; used for optional tokens such as
     * a leading minus or a separating comma.
     */
    private boolean accept(int kind) {
        if (token.kind == kind) {
            next();
            return true;
        }
        return false;
    }

    private Token consume(int kind) throws ParseException {
        if (token.kind != kind) {
            // tokenImage supplies the expected token's image for the message; at EOF the found
            // part reads end of file.
            throw unexpected(tokenImage[kind]);
        }
        return next();
    }

    private ParseException unexpected(String expected) {
        String found = token.kind == EOF ? "end of file" : "\"" + token.image + "\"";
        return new ParseException("Expected " + expected + " but found " + found, token);
    }

    /**
     * Runs a model call, giving its error the position of the token.
     */
    private <T> T model(Token at, Supplier<T> call) throws ParseException {
        try {
            return call.get();
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into the text null instead of failing. The error
            // is placed at the token given, usually the name being defined.
            throw new ParseException(String.valueOf(e.getMessage()), at);
        }
    }

    private void modelDo(Token at, Runnable call) throws ParseException {
        model(at, () -> {
            call.run();
            return null;
        });
    }

    private double number() throws ParseException {
        // A NUMBER token is never signed, so a negative literal is MINUS then NUMBER: -2.5 reads
        // 2.5 and negates it to -2.5.
        boolean negative = accept(MINUS);
        double value = Double.parseDouble(consume(NUMBER).image);
        return negative ? -value : value;
    }

    /*
     * Names of the domain.
     */

    private int typeIndex(Token t) throws ParseException {
        // getType gives -1 for an unknown name, which becomes an error at the token.
        int i = domain.getType(t.image);
        if (i == -1) {
            throw new ParseException("Unknown type '" + t.image + "'", t);
        }
        return i;
    }

    private boolean isSubtype(int sub, int sup) {
        // True for the same type, or when sup's name appears in the parent_types list stored under
        // sub's name. For example, if that list for truck holds vehicle, a truck variable fits a
        // vehicle parameter. Nothing beyond that list is consulted.
        if (sub == sup) {
            return true;
        }
        List<String> parents = domain.parent_types.get(domain.typesNames.get(sub));
        return parents != null && parents.contains(domain.typesNames.get(sup));
    }

    private String typeName(int type) {
        return domain.typesNames.get(type);
    }

    // World definitions come first, as the model looks names up in the world before the state.
    private Predicate predicateDef(String name) {
        Integer i = domain.worldDef.predicatesIndexes.get(name);
        if (i != null) {
            return domain.worldDef.predicates.get(i);
        }
        i = domain.stateDef.predicatesIndexes.get(name);
        return i == null ? null : domain.stateDef.predicates.get(i);
    }

    private FunctionDef functionDef(String name) {
        Integer i = domain.worldDef.functionsIndexes.get(name);
        if (i != null) {
            return domain.worldDef.functions.get(i);
        }
        i = domain.stateDef.functionsIndexes.get(name);
        return i == null ? null : domain.stateDef.functions.get(i);
    }

    private NumericDef numericDef(String name) {
        Integer i = domain.worldDef.numericsIndexes.get(name);
        if (i != null) {
            return domain.worldDef.numerics.get(i);
        }
        i = domain.stateDef.numericsIndexes.get(name);
        return i == null ? null : domain.stateDef.numerics.get(i);
    }

    private void checkConcept(Token t) throws ParseException {
        if (domain.getConcept(t.image) == -1) {
            throw new ParseException("Unknown concept '" + t.image + "'", t);
        }
    }

    private void checkCriterion(Token t) throws ParseException {
        if (!domain.criteria.containsKey(t.image)) {
            throw new ParseException("Unknown criterion '" + t.image + "'", t);
        }
    }

    /**
     * Only the state can change: effects, outputs and goals must name state definitions.
     */
    private void checkInState(Token name, Map<String, Integer> stateIndexes, Map<String, Integer> worldIndexes, String what) throws ParseException {
        // If a name is declared only under world, an effect on it reports that only the state can
        // change it; a name found in neither gives Unknown.
        if (!stateIndexes.containsKey(name.image)) {
            if (worldIndexes.containsKey(name.image)) {
                throw new ParseException("'" + name.image + "' is a world " + what + ", which only the state can change", name);
            }
            throw new ParseException("Unknown " + what + " '" + name.image + "'", name);
        }
    }

    /*
     * Domain.
     */

    /**
     * Reads a domain: {@code domain NAME { sections }}.
     */
    public Domain parseDomain() throws ParseException {
        start();
        domain = new Domain();
        consume(DOMAIN);
        consume(ID);
        consume(LBRACE);
        // Sections may come in any order and any number of times, but names must be declared
        // before a later section uses them, such as types before a predicate that takes them.
        while (token.kind != RBRACE) {
            switch (token.kind) {
                case TYPES:
                    parseTypes();
                    break;
                case CONCEPTS:
                    parseConcepts();
                    break;
                case WORLD:
                    next();
                    parseModelDef(domain.worldDef);
                    break;
                case STATE:
                    next();
                    parseModelDef(domain.stateDef);
                    break;
                case CRITERIA:
                    parseCriteriaNames();
                    break;
                case ACTION:
                    parseAction();
                    break;
                case FCM:
                    parseFcm();
                    break;
                default:
                    throw unexpected("types, concepts, world, state, criteria, action, fcm or \"}\"");
            }
        }
        consume(RBRACE);
        // Rejects any text left after the domain's closing brace.
        consume(EOF);
        return domain;
    }

    // types { a, b; c, d - parent; }
    private void parseTypes() throws ParseException {
        consume(TYPES);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            ArrayList<String> names = new ArrayList<>();
            names.add(consume(ID).image);
            while (accept(COMMA)) {
                names.add(consume(ID).image);
            }
            // In "a, b - vehicle;" the whole list goes to addObjectType with vehicle as the
            // parent; without a minus each name is added alone.
            if (accept(MINUS)) {
                domain.addObjectType(names, consume(ID).image);
            } else {
                for (String name : names) {
                    domain.addObjectType(name);
                }
            }
            consume(SEMICOLON);
        }
        consume(RBRACE);
    }

    // concepts { a, b, c; }
    private void parseConcepts() throws ParseException {
        consume(CONCEPTS);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            do {
                Token t = consume(ID);
                modelDo(t, () -> domain.addObjectConcept(t.image));
            } while (accept(COMMA));
            consume(SEMICOLON);
        }
        consume(RBRACE);
    }

    // criteria a, b, c;
    private void parseCriteriaNames() throws ParseException {
        consume(CRITERIA);
        do {
            // Each criterion is registered with value 0; a problem's criteria section later sets
            // targets through the same updateCriteria.
            domain.updateCriteria(consume(ID).image, 0);
        } while (accept(COMMA));
        consume(SEMICOLON);
    }

    // { predicate p(t1, t2); function f(t1) : t2; numeric n(t1); }
    private void parseModelDef(ModelDef def) throws ParseException {
        consume(LBRACE);
        while (token.kind != RBRACE) {
            // kind is saved before next() so that predicate, function and numeric can still be
            // told apart after the keyword is consumed.
            int kind = token.kind;
            if (kind != PREDICATE && kind != FUNCTION && kind != NUMERIC) {
                throw unexpected("predicate, function, numeric or \"}\"");
            }
            next();
            Token name = consume(ID);
            // A name may be defined once, whatever its kind, as far as isPredicate, isFunction and
            // isNumeric report, so later lookups by name are not ambiguous.
            if (domain.isPredicate(name.image) || domain.isFunction(name.image) || domain.isNumeric(name.image)) {
                throw new ParseException("'" + name.image + "' is already defined", name);
            }
            // Predicates and functions always need a parenthesised type list, possibly empty; a
            // numeric may leave it out, and a bare numeric has no parameters.
            int[] types = (kind != NUMERIC || token.kind == LPAREN) ? parseTypeList() : new int[0];
            if (kind == PREDICATE) {
                def.addPredicate(name.image, types);
            } else if (kind == FUNCTION) {
                consume(COLON);
                // The return type follows the parameter list after a colon, as in "function
                // loc(truck) : place;".
                def.addFunction(name.image, typeIndex(consume(ID)), types);
            } else {
                def.addNumeric(name.image, types);
            }
            consume(SEMICOLON);
        }
        consume(RBRACE);
    }

    private int[] parseTypeList() throws ParseException {
        List<Integer> types = new ArrayList<>();
        consume(LPAREN);
        if (token.kind != RPAREN) {
            do {
                types.add(typeIndex(consume(ID)));
            } while (accept(COMMA));
        }
        consume(RPAREN);
        // Each type becomes its index in the domain's type list, in written order.
        return types.stream().mapToInt(Integer::intValue).toArray();
    }

    // (type name, type name)
    private Arguments parseArguments() throws ParseException {
        Arguments args = new Arguments();
        consume(LPAREN);
        if (token.kind != RPAREN) {
            do {
                int type = typeIndex(consume(ID));
                Token name = consume(ID);
                // Any RuntimeException from Arguments.add is reported at the argument's name.
                modelDo(name, () -> args.add(new Argument(type, name.image)));
            } while (accept(COMMA));
        }
        consume(RPAREN);
        return args;
    }

    private void parseAction() throws ParseException {
        consume(ACTION);
        Token name = consume(ID);
        Arguments args = parseArguments();
        // The same args object is passed to every section parser below, so the body's variables
        // resolve against this action's arguments.
        ActionDef def = new ActionDef(domain, name.image, args);
        // Registered before its body, so that its methods may name it.
        modelDo(name, () -> domain.addActionDef(def));
        consume(LBRACE);
        // Body sections may repeat and come in any order; each conditions or effects section adds
        // to the action.
        while (token.kind != RBRACE) {
            switch (token.kind) {
                case CONTROLLED:
                    next();
                    consume(SEMICOLON);
                    // controlled and definedinfcm take no value; writing either twice only sets
                    // the same flag again.
                    def.controlled = true;
                    break;
                case DEFINEDINFCM:
                    next();
                    consume(SEMICOLON);
                    def.definedInFcm = true;
                    break;
                case CONDITIONS:
                    parseConditions(def, args);
                    break;
                case EFFECTS:
                    parseEffects(def, args);
                    break;
                case COST:
                    next();
                    // A later cost or duration section replaces an earlier one, since these are
                    // plain assignments.
                    def.cost = parseExpression(args);
                    consume(SEMICOLON);
                    break;
                case DURATION:
                    next();
                    def.duration = parseDuration(def, args);
                    consume(SEMICOLON);
                    break;
                case CRITERIA:
                    next();
                    def.setCriteria(parseCriteriaValues(args));
                    break;
                case METHOD:
                    parseMethod(def);
                    break;
                default:
                    throw unexpected("controlled, definedinfcm, conditions, effects, cost, duration, criteria, method or \"}\"");
            }
        }
        consume(RBRACE);
    }

    private void parseFcm() throws ParseException {
        consume(FCM);
        Token name = consume(ID);
        // The name is the class of the map that renbefen.model.Fcm loads.
        try {
            // initialize=false loads the class without running its static initialisers; only that
            // it exists and is a subtype of FcmInstance is checked here.
            Class<?> c = Class.forName("renbefen.fcms." + name.image, false, getClass().getClassLoader());
            if (!FcmInstance.class.isAssignableFrom(c)) {
                // This ParseException leaves the try unchanged, since only ClassNotFoundException
                // is caught.
                throw new ParseException("'" + name.image + "' is not a map of renbefen.fcms", name);
            }
        } catch (ClassNotFoundException e) {
            throw new ParseException("Unknown map '" + name.image + "' (no class renbefen.fcms." + name.image + ")", name);
        }
        Arguments args = parseArguments();
        // The map follows the same layout as an action, with inputs and outputs in place of
        // effects, and it is also registered before its body.
        FcmDef def = new FcmDef(domain, name.image, args);
        modelDo(name, () -> domain.addFcmDef(def));
        consume(LBRACE);
        while (token.kind != RBRACE) {
            switch (token.kind) {
                case CONTROLLED:
                    next();
                    consume(SEMICOLON);
                    def.controlled = true;
                    break;
                case CONDITIONS:
                    parseConditions(def, args);
                    break;
                case INPUTS:
                    parseInputs(def, args);
                    break;
                case OUTPUTS:
                    parseOutputs(def, args);
                    break;
                case COST:
                case DURATION:
                    // cost { concept : exp; }
                    boolean cost = next().kind == COST;
                    // The keyword just passed by next tells cost from duration, and both share
                    // this per-concept body, such as "cost { speed : 2 * d; }".
                    consume(LBRACE);
                    while (token.kind != RBRACE) {
                        Token concept = consume(ID);
                        consume(COLON);
                        Expression exp = parseExpression(args);
                        consume(SEMICOLON);
                        // Any error CostDef raises is placed at the concept token.
                        CostDef c = model(concept, () -> new CostDef(domain, concept.image, exp));
                        if (cost) {
                            def.addCost(c);
                        } else {
                            def.addDuration(c);
                        }
                    }
                    consume(RBRACE);
                    break;
                case CRITERIA:
                    // criteria { output { criterion : exp; } }
                    next();
                    consume(LBRACE);
                    while (token.kind != RBRACE) {
                        Token output = consume(ID);
                        // Unlike in cost and duration, the output name is checked here against the
                        // domain's concepts.
                        checkConcept(output);
                        def.setCriteria(output.image, parseCriteriaValues(args));
                    }
                    consume(RBRACE);
                    break;
                default:
                    throw unexpected("controlled, conditions, inputs, outputs, cost, duration, criteria or \"}\"");
            }
        }
        consume(RBRACE);
    }

    // { criterion : exp; }
    private Map<String, Expression> parseCriteriaValues(Arguments args) throws ParseException {
        // Each criteria block gets a new map, and a criterion named twice in it keeps its last
        // expression.
        Map<String, Expression> values = new HashMap<>();
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token crit = consume(ID);
            checkCriterion(crit);
            consume(COLON);
            values.put(crit.image, parseExpression(args));
            consume(SEMICOLON);
        }
        consume(RBRACE);
        return values;
    }

    // exp, or constant(exp), normal(mean, stddev), uniform(min, max), exponential(average)
    private Expression parseDuration(ActionDef def, Arguments args) throws ParseException {
        int kind = token.kind;
        // A duration without a distribution keyword is a plain expression and records no
        // distribution.
        if (kind != CONSTANT && kind != NORMAL && kind != UNIFORM && kind != EXPONENTIAL) {
            return parseExpression(args);
        }
        next();
        consume(LPAREN);
        // Distribution arguments are full expressions over the action's arguments.
        Expression e1 = parseExpression(args);
        Expression e2 = null;
        // Only normal and uniform take a second argument; constant(3, 4) fails at consume(RPAREN)
        // on the comma.
        if (kind == NORMAL || kind == UNIFORM) {
            consume(COMMA);
            e2 = parseExpression(args);
        }
        consume(RPAREN);
        ExpDistribution distribution;
        Expression mean;
        switch (kind) {
            case CONSTANT:
                distribution = new ExpDistributionConstant(e1);
                mean = e1;
                break;
            case NORMAL:
                distribution = new ExpDistributionNormal(e1, e2);
                mean = e1;
                break;
            case UNIFORM:
                distribution = new ExpDistributionUniform(e1, e2);
                // The mean of a uniform duration is its midpoint: uniform(2, 6) gives (2 + 6) / 2
                // = 4 as the action's duration.
                mean = new ExpDivide(new ExpPlus(e1, e2), new ExpConstant(2));
                break;
            default:
                distribution = new ExpDistributionExponential(e1);
                mean = e1;
                break;
        }
        // Keyed by action name, so a second distributed duration for the same action replaces the
        // first.
        durationDistributions.put(def.name, distribution);
        return mean;
    }

    private RefTimePoint parseWhen(RefTimePoint byDefault) throws ParseException {
        // Without @ the caller's default applies, start for conditions and end for effects; any of
        // the three points may be written for either.
        if (!accept(AT)) {
            return byDefault;
        }
        if (accept(START)) {
            return RefTimePoint.start;
        }
        if (accept(OVERALL)) {
            return RefTimePoint.overall;
        }
        if (accept(END)) {
            return RefTimePoint.end;
        }
        throw unexpected("start, overall or end");
    }

    /*
     * Variables and expressions of an action.
     */

    private int variable(Arguments args, int type) throws ParseException {
        Token t = consume(ID);
        // A variable is referred to by its position among the arguments, as getArgumentIndex gives
        // it; -1 means the name is not an argument.
        int i = args.getArgumentIndex(t.image);
        if (i == -1) {
            throw new ParseException("Unknown variable '" + t.image + "'", t);
        }
        // A type of -1 skips the check, as for var != var and for surplus variables in
        // parseVariables.
        if (type != -1 && !isSubtype(args.getType(i), type)) {
            throw new ParseException("Variable '" + t.image + "' is a " + typeName(args.getType(i)) + ", not a " + typeName(type), t);
        }
        return i;
    }

    // (var, var) for a definition taking the given types
    private int[] parseVariables(Arguments args, Token name, int[] types) throws ParseException {
        List<Integer> vars = new ArrayList<>();
        consume(LPAREN);
        if (token.kind != RPAREN) {
            do {
                // Past the expected count -1 is passed, so every written variable is read before
                // the count check: p(a, b, c) for a two-parameter p reports "takes 2 arguments,
                // not 3".
                vars.add(variable(args, vars.size() < types.length ? types[vars.size()] : -1));
            } while (accept(COMMA));
        }
        consume(RPAREN);
        if (vars.size() != types.length) {
            throw new ParseException("'" + name.image + "' takes " + types.length + " arguments, not " + vars.size(), name);
        }
        return vars.stream().mapToInt(Integer::intValue).toArray();
    }

    // a variable, undefined, or a function of object expressions
    private ExpObject parseObject(Arguments args, int type) throws ParseException {
        if (accept(UNDEFINED)) {
            return new ExpObjectUndefined(type);
        }
        // Two-token lookahead: a name followed by ( is a function call, anything else is a
        // variable, so a function without parameters must still be written with ().
        if (token.kind == ID && peek(1).kind == LPAREN) {
            Token name = next();
            FunctionDef f = functionDef(name.image);
            if (f == null) {
                throw new ParseException("Unknown function '" + name.image + "'", name);
            }
            if (!isSubtype(f.getReturnType(), type)) {
                throw new ParseException("Function '" + name.image + "' gives a " + typeName(f.getReturnType()) + ", not a " + typeName(type), name);
            }
            // The function's own parameter types drive the nested objects, so f(g(x)) is
            // type-checked at every level.
            return new ExpObjectFunc(domain, name.image, parseObjects(args, name, f.paramsTypes));
        }
        int i = variable(args, type);
        // The variable keeps its declared type, which may be a subtype of the one asked for.
        return new ExpObjectVar(i, args.getType(i));
    }

    private ArrayList<ExpObject> parseObjects(Arguments args, Token name, int[] types) throws ParseException {
        ArrayList<ExpObject> objects = new ArrayList<>();
        // Parentheses may be left out only for a definition with no parameters, so such a numeric
        // can be written bare.
        if (token.kind != LPAREN && types.length == 0) {
            return objects;
        }
        consume(LPAREN);
        if (token.kind != RPAREN) {
            do {
                // Too many arguments are caught before the next one is read, because
                // types[objects.size()] would be out of range.
                if (objects.size() >= types.length) {
                    throw new ParseException("'" + name.image + "' takes " + types.length + " arguments", name);
                }
                objects.add(parseObject(args, types[objects.size()]));
            } while (accept(COMMA));
        }
        consume(RPAREN);
        if (objects.size() != types.length) {
            throw new ParseException("'" + name.image + "' takes " + types.length + " arguments, not " + objects.size(), name);
        }
        return objects;
    }

    // term (("+" | "-") term)*
    private Expression parseExpression(Arguments args) throws ParseException {
        // Left-associative: a - b - c builds ExpMinus(ExpMinus(a, b), c), that is (a - b) - c.
        Expression e = parseTerm(args);
        while (true) {
            if (accept(PLUS)) {
                e = new ExpPlus(e, parseTerm(args));
            } else if (accept(MINUS)) {
                e = new ExpMinus(e, parseTerm(args));
            } else {
                return e;
            }
        }
    }

    // factor (("*" | "/") factor)*
    private Expression parseTerm(Arguments args) throws ParseException {
        // Binds tighter than + and -, so 1 + 2 * 3 parses as 1 + (2 * 3).
        Expression e = parseFactor(args);
        while (true) {
            if (accept(STAR)) {
                e = new ExpMult(e, parseFactor(args));
            } else if (accept(SLASH)) {
                e = new ExpDivide(e, parseFactor(args));
            } else {
                return e;
            }
        }
    }

    // number | "-" factor | "(" exp ")" | numeric[(objects)]
    private Expression parseFactor(Arguments args) throws ParseException {
        if (token.kind == NUMBER) {
            return new ExpConstant(Double.parseDouble(next().image));
        }
        if (accept(MINUS)) {
            // Unary minus is 0 minus the factor and binds to that factor only: -2 * 3 is (0 - 2) *
            // 3.
            return new ExpMinus(new ExpConstant(0), parseFactor(args));
        }
        if (accept(LPAREN)) {
            Expression e = parseExpression(args);
            consume(RPAREN);
            return e;
        }
        if (token.kind == ID) {
            Token name = next();
            // A bare name in an expression can only be a numeric; a variable or function name here
            // fails as Unknown numeric.
            NumericDef n = numericDef(name.image);
            if (n == null) {
                throw new ParseException("Unknown numeric '" + name.image + "'", name);
            }
            return new ExpNumeric(domain, name.image, parseObjects(args, name, n.paramsTypes));
        }
        throw unexpected("a number, a numeric or \"(\"");
    }

    /*
     * Conditions and effects.
     */

    // conditions { [@start|@overall] condition; }
    private void parseConditions(ActionDef def, Arguments args) throws ParseException {
        consume(CONDITIONS);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            // The token before any @ is kept, so an error from addCondition points at the start of
            // the condition.
            Token at = token;
            RefTimePoint when = parseWhen(RefTimePoint.start);
            ConditionDef c = parseCondition(args, when);
            consume(SEMICOLON);
            modelDo(at, () -> def.addCondition(c));
        }
        consume(RBRACE);
    }

    /**
     * Cases are tried in order: negated predicate, variable != variable, predicate, function test,
     * then numeric comparison as the fallback. A name matching none of the earlier cases reaches
     * the comparison and is rejected by parseFactor as Unknown numeric.
     */
    private ConditionDef parseCondition(Arguments args, RefTimePoint when) throws ParseException {
        // !p(vars)
        if (accept(NOT)) {
            Token name = consume(ID);
            Predicate p = predicateDef(name.image);
            if (p == null) {
                throw new ParseException("Unknown predicate '" + name.image + "'", name);
            }
            // A negated condition may name a world or a state predicate, as predicateDef searches
            // both.
            int[] vars = parseVariables(args, name, p.paramsTypes);
            return model(name, () -> new ConditionDefLiteral(domain, name.image, vars, when, false));
        }
        if (token.kind == ID) {
            String name = token.image;
            // var != var
            if (args.getArgumentIndex(name) != -1 && peek(1).kind == NEQ) {
                // Both sides are read untyped, so any two arguments may be compared.
                int v1 = variable(args, -1);
                consume(NEQ);
                return new ConditionDefVarsDiff(when, v1, variable(args, -1));
            }
            // p(vars)
            Predicate p = predicateDef(name);
            if (p != null) {
                Token t = next();
                int[] vars = parseVariables(args, t, p.paramsTypes);
                return model(t, () -> new ConditionDefLiteral(domain, name, vars, when, true));
            }
            // f(vars) == var | f(vars) != var, or undefined for the variable
            FunctionDef f = functionDef(name);
            if (f != null) {
                Token t = next();
                // A world function may only be tested @start; a state function may be tested at
                // any point.
                if (!domain.stateDef.functionsIndexes.containsKey(name) && when != RefTimePoint.start) {
                    throw new ParseException("The condition on the world function '" + name + "' must be @start", t);
                }
                int[] vars = parseVariables(args, t, f.paramsTypes);
                boolean equal;
                if (accept(NEQ)) {
                    equal = false;
                } else if (accept(EQ) || accept(ASSIGN)) {
                    equal = true;
                } else {
                    throw unexpected("\"==\" or \"!=\"");
                }
                // undefined is stored as -1; otherwise the value is the variable's argument index,
                // and that variable must fit the function's return type.
                int value = accept(UNDEFINED) ? -1 : variable(args, f.getReturnType());
                return new ConditionDefFunctionTest(domain, name, vars, value, when, equal);
            }
        }
        // exp < exp, ...
        Expression left = parseExpression(args);
        ConditionDefExpNumCompare.CmpType cmp;
        if (accept(LT)) {
            cmp = ConditionDefExpNumCompare.CmpType.LT;
        } else if (accept(LTEQ)) {
            cmp = ConditionDefExpNumCompare.CmpType.LTEQ;
        } else if (accept(EQ) || accept(ASSIGN)) {
            cmp = ConditionDefExpNumCompare.CmpType.EQ;
        } else if (accept(GTEQ)) {
            cmp = ConditionDefExpNumCompare.CmpType.GTEQ;
        } else if (accept(GT)) {
            cmp = ConditionDefExpNumCompare.CmpType.GT;
        } else {
            throw unexpected("a comparison (<, <=, ==, >=, >)");
        }
        // The right side is also a full expression, so n(a) + 1 <= m(a) * 2 is accepted.
        return new ConditionDefExpNumCompare(left, cmp, parseExpression(args), when);
    }

    // effects { [@start|@end] effect; }
    private void parseEffects(ActionDef def, Arguments args) throws ParseException {
        consume(EFFECTS);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token at = token;
            RefTimePoint when = parseWhen(RefTimePoint.end);
            EffectDef e = parseEffect(args, when);
            consume(SEMICOLON);
            modelDo(at, () -> def.addEffect(e));
        }
        consume(RBRACE);
    }

    private EffectDef parseEffect(Arguments args, RefTimePoint when) throws ParseException {
        // !p(vars)
        if (accept(NOT)) {
            Token name = consume(ID);
            // checkInState throws unless the name is a state predicate, so negated effects, like
            // all effects, only change the state.
            checkInState(name, domain.stateDef.predicatesIndexes, domain.worldDef.predicatesIndexes, "predicate");
            int[] vars = parseVariables(args, name, predicateDef(name.image).paramsTypes);
            return new EffectDefLiteral(domain, name.image, vars, when, false);
        }
        // increase n(objects) exp | decrease n(objects) exp
        if (token.kind == INCREASE || token.kind == DECREASE) {
            // The keyword form takes object expressions and then the amount, with no operator
            // between them; increase is false for decrease.
            boolean increase = next().kind == INCREASE;
            Token name = consume(ID);
            checkInState(name, domain.stateDef.numericsIndexes, domain.worldDef.numericsIndexes, "numeric");
            // n is the numeric's index in the state definitions, and the effect is given n rather
            // than the name.
            int n = domain.stateDef.numericsIndexes.get(name.image);
            ArrayList<ExpObject> objects = parseObjects(args, name, domain.stateDef.numerics.get(n).paramsTypes);
            return new EffectDefNumericIncrease(when, n, objects, parseExpression(args), increase);
        }
        Token name = consume(ID);
        // p(vars) [probability number]
        if (domain.isPredicate(name.image)) {
            checkInState(name, domain.stateDef.predicatesIndexes, domain.worldDef.predicatesIndexes, "predicate");
            int[] vars = parseVariables(args, name, predicateDef(name.image).paramsTypes);
            EffectDefLiteral e = new EffectDefLiteral(domain, name.image, vars, when, true);
            // Only positive predicate effects may carry a probability, written as a signed number
            // literal rather than an expression.
            if (accept(PROBABILITY)) {
                e.setProbability(number());
            }
            return e;
        }
        // f(vars) = var | f(vars) = undefined
        if (domain.isFunction(name.image)) {
            checkInState(name, domain.stateDef.functionsIndexes, domain.worldDef.functionsIndexes, "function");
            FunctionDef f = functionDef(name.image);
            int[] vars = parseVariables(args, name, f.paramsTypes);
            consume(ASSIGN);
            // -1 stands for undefined, as in function conditions.
            int value = accept(UNDEFINED) ? -1 : variable(args, f.getReturnType());
            return new EffectDefFunctionAssign(domain, name.image, vars, when, value);
        }
        // n(vars) = exp | n(objects) += exp | n(objects) -= exp
        if (domain.isNumeric(name.image)) {
            checkInState(name, domain.stateDef.numericsIndexes, domain.worldDef.numericsIndexes, "numeric");
            int n = domain.stateDef.numericsIndexes.get(name.image);
            int[] types = domain.stateDef.numerics.get(n).paramsTypes;
            // The = form takes variables and the +=/-= form takes object expressions, so the
            // operator after the parentheses is found first by scanning without consuming: n(a) =
            // 1 versus n(f(a)) += 1.
            if (tokenAfterArguments().kind == ASSIGN) {
                // A parameterless numeric may be written bare: "total = 0" gives an empty variable
                // list.
                int[] vars = types.length == 0 && token.kind != LPAREN ? new int[0] : parseVariables(args, name, types);
                consume(ASSIGN);
                return new EffectDefNumericAssign(when, n, vars, parseExpression(args));
            }
            ArrayList<ExpObject> objects = parseObjects(args, name, types);
            boolean increase;
            if (accept(PLUSASSIGN)) {
                increase = true;
            } else if (accept(MINUSASSIGN)) {
                increase = false;
            } else {
                throw unexpected("\"=\", \"+=\" or \"-=\"");
            }
            return new EffectDefNumericIncrease(when, n, objects, parseExpression(args), increase);
        }
        // Reached only for a name that is not a predicate, function or numeric at all.
        throw new ParseException("Unknown predicate, function or numeric '" + name.image + "'", name);
    }

    /**
     * The token after the parenthesised arguments that begin at the current token (the current
     * token itself when there are none).
     */
    private Token tokenAfterArguments() {
        // Without a ( no arguments were written, so the current token is already the one after
        // them.
        if (token.kind != LPAREN) {
            return token;
        }
        // Counts nesting from the current (, and at the matching ) returns the token after it: in
        // n(f(a), b) = 1 the depth goes 1, 2, 1, 0 and = is returned.
        int depth = 0;
        for (int i = index; i < tokens.size(); i++) {
            int kind = tokens.get(i).kind;
            if (kind == LPAREN) {
                depth++;
            } else if (kind == RPAREN && --depth == 0) {
                return tokens.get(Math.min(i + 1, tokens.size() - 1));
            } else if (kind == EOF) {
                break;
            }
        }
        // With unbalanced parentheses the final EOF token is returned, so the caller takes the
        // +=/-= path and its own consume calls report the error.
        return tokens.get(tokens.size() - 1);
    }

    /*
     * FCM inputs and outputs.
     */

    // inputs { concept : p(vars); concept : exp; }
    private void parseInputs(FcmDef def, Arguments args) throws ParseException {
        consume(INPUTS);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token concept = consume(ID);
            consume(COLON);
            InputDef input;
            // An input is a predicate only when its first token names one; anything else,
            // including a numeric name, is read as a numeric expression.
            Predicate p = token.kind == ID ? predicateDef(token.image) : null;
            if (p != null) {
                Token name = next();
                input = new InputPredicateDef(domain, name.image, parseVariables(args, name, p.paramsTypes));
            } else {
                input = new InputNumericDef(domain, parseExpression(args));
            }
            consume(SEMICOLON);
            // The input is parsed fully before setConcept runs, so a syntax error is reported
            // before an unknown concept, and concept errors point at the concept token.
            modelDo(concept, () -> input.setConcept(domain, concept.image));
            def.addInput(input);
        }
        consume(RBRACE);
    }

    // outputs { [!]concept : [!]p(vars); [!]concept : n(objects) (= | += | -=) exp; }
    private void parseOutputs(FcmDef def, Arguments args) throws ParseException {
        consume(OUTPUTS);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            // The output takes effect when the concept ends at 1, or at 0 if it is negated.
            boolean truthConcept = !accept(NOT);
            Token concept = consume(ID);
            consume(COLON);
            // truth negates the predicate and is allowed only for predicates; a negated numeric
            // falls to the error branch below.
            boolean truth = !accept(NOT);
            Token name = consume(ID);
            OutputDef output;
            if (domain.isPredicate(name.image)) {
                checkInState(name, domain.stateDef.predicatesIndexes, domain.worldDef.predicatesIndexes, "predicate");
                int[] vars = parseVariables(args, name, predicateDef(name.image).paramsTypes);
                output = new OutputPredicateDef(domain, name.image, vars, truth);
            } else if (truth && domain.isNumeric(name.image)) {
                checkInState(name, domain.stateDef.numericsIndexes, domain.worldDef.numericsIndexes, "numeric");
                NumericDef n = numericDef(name.image);
                ExpNumeric exp = new ExpNumeric(domain, name.image, parseObjects(args, name, n.paramsTypes));
                String change;
                if (accept(PLUSASSIGN)) {
                    change = "+";
                } else if (accept(MINUSASSIGN)) {
                    change = "-";
                } else {
                    // Without += or -= the operator must be =, which consume enforces.
                    consume(ASSIGN);
                    change = "=";
                }
                // A numeric output also receives truthConcept directly, besides getting it later
                // through setConcept.
                output = new OutputNumericExpDef(domain, exp, change, parseExpression(args), truthConcept);
            } else {
                throw new ParseException("Unknown " + (truth ? "predicate or numeric" : "predicate") + " '" + name.image + "'", name);
            }
            consume(SEMICOLON);
            // The concept comes first: the effects the output adds carry it.
            modelDo(concept, () -> output.setConcept(domain, concept.image, truthConcept));
            def.addOutput(output);
        }
        consume(RBRACE);
    }

    // method name(type var, ...) { label : action(vars); label < label; }
    private void parseMethod(ActionDef task) throws ParseException {
        consume(METHOD);
        Token name = consume(ID);
        MethodDef method = new MethodDef(task, name.image, parseArguments());
        Set<String> labels = new HashSet<>();
        consume(LBRACE);
        while (token.kind != RBRACE) {
            // Each line is either a task, "label : action(names);", or an order, "label < label;",
            // told apart by the token after the label.
            Token label = consume(ID);
            if (accept(LT)) {
                Token label2 = consume(ID);
                for (Token l : new Token[]{label, label2}) {
                    // Both labels must be declared by earlier task lines of this same method.
                    if (!labels.contains(l.image)) {
                        throw new ParseException("Unknown task label '" + l.image + "'", l);
                    }
                }
                method.addPartialOrder(label.image, label2.image);
            } else {
                consume(COLON);
                Token sub = consume(ID);
                // The subtask must be an action declared before this point, or the enclosing
                // action, which parseAction registers before reading its body.
                ActionDef subdef = domain.actions.get(sub.image);
                if (subdef == null) {
                    throw new ParseException("Unknown action '" + sub.image + "'", sub);
                }
                List<String> params = new ArrayList<>();
                consume(LPAREN);
                if (token.kind != RPAREN) {
                    do {
                        // Parameters are plain names, checked here only for their count; they are
                        // passed on to addTask as written.
                        params.add(consume(ID).image);
                    } while (accept(COMMA));
                }
                consume(RPAREN);
                if (params.size() != subdef.arguments.size()) {
                    throw new ParseException("'" + sub.image + "' takes " + subdef.arguments.size() + " arguments, not " + params.size(), sub);
                }
                // A label may be used once per method, and reusing one is reported at the label.
                if (!labels.add(label.image)) {
                    throw new ParseException("Task label '" + label.image + "' is already used", label);
                }
                // addTask gets the label, the action name and the raw parameter names, and its
                // errors are reported at the subtask's name.
                modelDo(sub, () -> method.addTask(label.image, sub.image, params.toArray(new String[0])));
            }
            consume(SEMICOLON);
        }
        consume(RBRACE);
        methods.add(method);
    }

    /*
     * Problem.
     */

    /**
     * Reads a problem for the domain: sections world, state, goal and criteria, the objects coming
     * first in the world section.
     */
    public Problem parseProblem(Domain domain) throws ParseException {
        start();
        this.domain = domain;
        // Each call starts a new World, State slot and Goal; domain is the Domain passed in, not a
        // copy.
        world = new World(domain);
        state = null;
        Goal goal = new Goal(world);
        // Sections may come in any order and repeat; goal is matched as an identifier with that
        // text rather than as a keyword kind.
        while (token.kind != EOF) {
            if (token.kind == WORLD) {
                parseWorld();
            } else if (token.kind == STATE) {
                next();
                // The first state or goal section closes the object list, so later world sections
                // may add facts but not objects.
                endObjects();
                consume(LBRACE);
                while (token.kind != RBRACE) {
                    // Facts go into the single State created by endObjects and are checked against
                    // the state definitions.
                    parseFact(consume(ID), state, domain.stateDef, domain.worldDef, "state");
                }
                consume(RBRACE);
            } else if (token.kind == ID && token.image.equals("goal")) {
                next();
                endObjects();
                parseGoal(goal);
            } else if (token.kind == CRITERIA) {
                parseCriteriaTargets();
            } else {
                throw unexpected("world, state, goal or criteria");
            }
        }
        // Closes the object list even if no section did, so a problem without a state section
        // still gets an empty State.
        endObjects();
        return new Problem(world, state, goal);
    }

    /**
     * Once the objects are known the models get their arrays.
     */
    private void endObjects() {
        // A null state means objects may still be added. The first call sizes the static model's
        // arrays for the objects declared so far and creates the State, and later calls do
        // nothing.
        if (state == null) {
            world.staticmodel.initArrays();
            state = new State(world);
        }
    }

    // world { type object, object; fact; }
    private void parseWorld() throws ParseException {
        consume(WORLD);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token first = consume(ID);
            // A line declares objects when its first name is a type and another name follows, as
            // in "truck t1, t2;"; otherwise it is a fact.
            if (token.kind == ID && domain.getType(first.image) != -1) {
                // Once a fact or a state or goal section has closed the object list, declaring
                // objects is an error, since the arrays are already sized.
                if (state != null) {
                    throw new ParseException("Objects must be declared before the facts", first);
                }
                do {
                    Token object = consume(ID);
                    // Each object is added under the type named first, and errors from addObject
                    // point at the object's name.
                    modelDo(object, () -> world.addObject(first.image, object.image));
                } while (accept(COMMA));
                consume(SEMICOLON);
            } else {
                endObjects();
                // World facts are checked against the world definitions; the state ones are passed
                // to tell a misplaced name from an unknown one.
                parseFact(first, world.staticmodel, domain.worldDef, domain.stateDef, "world");
            }
        }
        consume(RBRACE);
    }

    private String object(int type) throws ParseException {
        Token t = consume(ID);
        // getObjectTypeByName gives null for an undeclared object; otherwise the object fits only
        // if its list contains the wanted type index.
        List<Integer> types = world.getObjectTypeByName(t.image);
        if (types == null) {
            throw new ParseException("Unknown object '" + t.image + "'", t);
        }
        if (!types.contains(type)) {
            throw new ParseException("Object '" + t.image + "' is not a " + typeName(type), t);
        }
        return t.image;
    }

    // (object, object) for a definition taking the given types
    private String[] parseObjectNames(Token name, int[] types) throws ParseException {
        List<String> objects = new ArrayList<>();
        if (token.kind != LPAREN && types.length == 0) {
            return new String[0];
        }
        consume(LPAREN);
        if (token.kind != RPAREN) {
            do {
                if (objects.size() >= types.length) {
                    throw new ParseException("'" + name.image + "' takes " + types.length + " arguments", name);
                }
                objects.add(object(types[objects.size()]));
            } while (accept(COMMA));
        }
        consume(RPAREN);
        if (objects.size() != types.length) {
            throw new ParseException("'" + name.image + "' takes " + types.length + " arguments, not " + objects.size(), name);
        }
        return objects.toArray(new String[0]);
    }

    // p(objects); | n(objects) = number; | f(objects) = object; | f(objects) = undefined;
    private void parseFact(Token name, Model model, ModelDef def, ModelDef other, String section) throws ParseException {
        String n = name.image;
        // Dispatches on which kind of definition in def holds the name: a literal, a numeric value
        // or a function value.
        if (def.predicatesIndexes.containsKey(n)) {
            String[] objects = parseObjectNames(name, def.predicates.get(def.predicatesIndexes.get(n)).paramsTypes);
            // Literal resolves the objects by name, and any error it raises is reported at the
            // fact's name.
            model.addLiteral(model(name, () -> new Literal(def, n, world, objects)));
        } else if (def.numericsIndexes.containsKey(n)) {
            String[] objects = parseObjectNames(name, def.numerics.get(def.numericsIndexes.get(n)).paramsTypes);
            consume(ASSIGN);
            // A numeric fact takes a signed number literal, not an expression, as in fuel(t1) =
            // -3.
            double value = number();
            modelDo(name, () -> model.setNumeric(n, objects, value));
        } else if (def.functionsIndexes.containsKey(n)) {
            FunctionDef f = def.functions.get(def.functionsIndexes.get(n));
            String[] objects = parseObjectNames(name, f.paramsTypes);
            consume(ASSIGN);
            if (accept(UNDEFINED)) {
                // undefined is stored as -1; otherwise the object's name is passed to setFunction.
                modelDo(name, () -> model.setFunction(n, objects, -1));
            } else {
                String value = object(f.getReturnType());
                modelDo(name, () -> model.setFunction(n, objects, value));
            }
        } else if (other.predicatesIndexes.containsKey(n) || other.numericsIndexes.containsKey(n) || other.functionsIndexes.containsKey(n)) {
            throw new ParseException("'" + n + "' is not defined in the " + section + " definition", name);
        } else {
            throw new ParseException("Unknown predicate, function or numeric '" + n + "'", name);
        }
        consume(SEMICOLON);
    }

    // goal { p(objects) [@ deadline]; f(objects) = object [@ deadline]; }
    private void parseGoal(Goal goal) throws ParseException {
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token name = consume(ID);
            SubGoal subgoal;
            if (domain.isPredicate(name.image)) {
                checkInState(name, domain.stateDef.predicatesIndexes, domain.worldDef.predicatesIndexes, "predicate");
                // The subgoal keeps both the literal and the predicate's offset in the state,
                // computed from the object IDs.
                int p = domain.stateDef.predicatesIndexes.get(name.image);
                String[] objects = parseObjectNames(name, domain.stateDef.predicates.get(p).paramsTypes);
                int[] ids = new int[objects.length];
                // object() has already checked that each name exists and fits its type, so
                // getObjectID is only asked about declared objects.
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = world.getObjectID(objects[i]);
                }
                Literal literal = model(name, () -> new Literal(domain.stateDef, name.image, world, objects));
                // state is non-null here because parseProblem calls endObjects before parseGoal.
                subgoal = new SubGoalLiteral(literal, state.getPredicateOffset(p, ids));
            } else if (domain.isFunction(name.image)) {
                checkInState(name, domain.stateDef.functionsIndexes, domain.worldDef.functionsIndexes, "function");
                int f = domain.stateDef.functionsIndexes.get(name.image);
                FunctionDef fdef = domain.stateDef.functions.get(f);
                String[] objects = parseObjectNames(name, fdef.paramsTypes);
                consume(ASSIGN);
                // Function values are object indexes, as Model.setFunction stores them.
                int[] indexes = new int[objects.length];
                for (int i = 0; i < indexes.length; i++) {
                    indexes[i] = world.getObjectIndex(objects[i]);
                }
                SubGoalFunction sgf = new SubGoalFunction();
                sgf.function = f;
                sgf.offset = state.getFunctionOffset(f, indexes);
                // -1 requires the function to be undefined; otherwise the value is the required
                // object's index, and that object must have the return type.
                sgf.requiredvalue = accept(UNDEFINED) ? -1 : world.getObjectIndex(object(fdef.getReturnType()));
                subgoal = sgf;
            } else {
                throw new ParseException("Unknown predicate or function '" + name.image + "'", name);
            }
            if (accept(AT)) {
                // A deadline follows @ as a signed number literal, as in at(t1, depot) @ 10;
                // without @ no deadline is set here.
                subgoal.deadline = number();
            }
            consume(SEMICOLON);
            goal.add(subgoal);
        }
        consume(RBRACE);
    }

    // criteria { criterion = target; }
    private void parseCriteriaTargets() throws ParseException {
        // This section does not call endObjects, so it may come before or between world sections.
        consume(CRITERIA);
        consume(LBRACE);
        while (token.kind != RBRACE) {
            Token crit = consume(ID);
            checkCriterion(crit);
            consume(ASSIGN);
            Token value = token;
            double target = number();
            // Targets must be whole numbers: 3 and 3.0 pass and are stored as 3, while 2.5 is
            // rejected at the value token.
            if (target != Math.rint(target)) {
                throw new ParseException("The target of a criterion is a whole number", value);
            }
            // The target goes through the domain's own updateCriteria, the same call that gave
            // each criterion 0 when the domain was read.
            domain.updateCriteria(crit.image, (int) target);
            consume(SEMICOLON);
        }
        consume(RBRACE);
    }
}
