/*
 * Turns expression text into live property objects whose values are computed from literals and
 * named variables. A public parseX method records the wanted result type in targetType. Then
 * parse(String) resets the bracket counter and runs the top-level loop over a tokenizer. That loop
 * hands runs of tokens to the typed sub-parsers for integer, double, boolean and string
 * expressions and joins their results through applyOperand. All of these share the tokenizer
 * position and the bracketStack field, recursing at an open bracket and returning at a close
 * bracket. Subclasses supply variable lookup through the abstract availability and getter methods.
 */
package com.fc.properties.expressions;

import com.fc.object.FCBoolean;
import com.fc.object.FCDouble;
import com.fc.object.FCInteger;
import com.fc.object.FCString;
import com.fc.properties.expressions.bool.And;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.expressions.bool.CompareOperation;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.expressions.bool.Not;
import com.fc.properties.expressions.bool.Or;
import com.fc.properties.expressions.doubles.DoubleExpression;
import com.fc.properties.expressions.doubles.DoubleFromInteger;
import com.fc.properties.expressions.integer.IntegerExpression;
import com.fc.properties.expressions.integer.IntegerFromDouble;
import com.fc.properties.expressions.string.StringExpression;
import com.fc.properties.expressions.string.StringFromBoolean;
import com.fc.properties.expressions.string.StringFromDouble;
import com.fc.properties.expressions.string.StringFromInteger;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.validated.ValidatedProperty;

/**
 * Abstract because which names count as variables, and what they hold, is decided by the subclass;
 * the parser only asks whether a name is available and then fetches it.
 */
public abstract class ExpressionParser
{
    /**
     * Chooses which typed sub-parser handles each operand in parse and which way mixed numeric
     * results are coerced; OBJECT makes parse return the single variable named by the first token.
     */
    public enum TargetType { INTEGER, DOUBLE, BOOLEAN, STRING, OBJECT }

    /**
     * Overwritten by every public parseX entry point before parsing starts; parse and applyOperand
     * read it to pick sub-parsers, so overlapping parses on one instance would share it.
     */
    protected TargetType targetType;
    protected static final String delimeters = "+-*/^&|><=!()\"'";
    /**
     * Counts open brackets consumed minus close brackets consumed; it goes up wherever "(" is
     * consumed and down only in the typed sub-parsers. For "(1+2" it ends at 1 and parse throws
     * "unbalanced brackets".
     */
    protected int bracketStack = 0;

    /**
     * True only between a parseObject call and the next call of another parseX method.
     */
    public boolean isObjectExpression() { return targetType == TargetType.OBJECT; }

    /*
     *
     * parse methods
     *
     */

    public IntegerExpression parseInteger(String expression) throws Exception {
        // Set before parsing because parse uses the target to choose which sub-parser reads each
        // operand.
        targetType = TargetType.INTEGER;
        ObservableProperty obj = parse(expression);
        if(obj.isIntegerValue())
            return (IntegerExpression)obj;
        // A double-valued result is wrapped in IntegerFromDouble rather than rejected; boolean and
        // string results fall through to the exception.
        if(obj.isDoubleValue())
            return new IntegerExpression(new IntegerFromDouble(obj));

        throw new Exception("Parse Error: parsing produced an unexpected type of expression");
    }

    public DoubleExpression parseDouble(String expression) throws Exception {
        // Same flow as parseInteger with the roles swapped: an integer result is widened through
        // DoubleFromInteger.
        targetType = TargetType.DOUBLE;
        ObservableProperty obj = parse(expression);
        if(obj.isDoubleValue())
            return (DoubleExpression)obj;
        if(obj.isIntegerValue())
            return new DoubleExpression(new DoubleFromInteger(obj));

        throw new Exception("Parse Error: parsing produced an unexpected type of expression");
    }

    public BooleanExpression parseBoolean(String expression) throws Exception {
        // No coercion for booleans: anything that is not boolean-valued is rejected.
        targetType = TargetType.BOOLEAN;
        ObservableProperty obj = parse(expression);
        if(obj.isBooleanValue())
            return (BooleanExpression)obj;

        throw new Exception("Parse Error: parsing produced an unexpected type of expression");
    }

    public StringExpression parseString(String expression) throws Exception {
        // Only a string-valued result is accepted; the string sub-parser already turns other
        // literal and variable types into text.
        targetType = TargetType.STRING;
        ObservableProperty obj = parse(expression);
        if(obj.isStringValue())
            return (StringExpression)obj;

        throw new Exception("Parse Error: parsing produced an unexpected type of expression");
    }

    public ValidatedProperty parseObject(String expression) throws Exception {
        // No type check here: the result is whatever variable the first token names, or null if
        // the lookup fails.
        targetType = TargetType.OBJECT;
        return parse(expression);
    }

    protected ValidatedProperty parse(String expression) throws Exception {
        // Reset so that a count left over by an earlier parse that threw cannot cause a false
        // "unbalanced brackets" error.
        bracketStack = 0;
        ExpressionTokenizer tokenizer = new ExpressionTokenizer(expression);
        return parse(tokenizer);
    }

    /**
     * Top-level loop: obj holds the result so far, numericOp holds a pending arithmetic or boolean
     * operator and compareOp a pending comparison. Setting one of the two clears the other, so at
     * most one is pending when the next operand arrives. Operands are parsed by typed sub-parsers,
     * which consume as many tokens as they can, and each operand is joined to obj through
     * applyOperand.
     */
    protected ValidatedProperty parse(ExpressionTokenizer tokenizer) throws Exception {
        ValidatedProperty obj = null;
        Operator numericOp = null;
        CompareOperation compareOp = null;
        // Toggled at the end of every pass except the leading "+" pass, so it is true on alternate
        // passes and not only the first; the leading-operator branches also consult
        // tokenizer.isFirst().
        boolean isFirst = true;
        while(tokenizer.hasToken()) {
            String tokenString = tokenizer.getCurrentToken().trim();
            // For an OBJECT target only the first token is read; a failed lookup is logged and
            // null is returned.
            if(targetType == TargetType.OBJECT) {
                ValidatedProperty sealedObjRef = getVariable(tokenString);
                if(sealedObjRef == null)
                    logError(tokenizer, "could not find object variable");
                return sealedObjRef;
            }
            else if(tokenizer.isIntegerLiteral() || isIntegerVariableAvailable(tokenString)) {
                // The target decides how a numeric operand is read. For example, with
                // parseBoolean("x > 3") and an integer x, x is read as an integer expression, ">"
                // is stored in compareOp on the next pass, and 3 is joined by applyOperand into a
                // comparison. A STRING target turns the number into text.
                obj = applyOperand(obj, numericOp, compareOp,
                        targetType == TargetType.INTEGER ?  parseIntegerExpression(tokenizer) :
                                targetType == TargetType.DOUBLE ? parseDoubleExpression(tokenizer) :
                                        targetType == TargetType.STRING ? parseStringExpression(tokenizer) :
                                                targetType == TargetType.BOOLEAN ? parseIntegerExpression(tokenizer) :
                                                parseDoubleExpression(tokenizer)
                        , tokenizer);
            }
            else if(tokenizer.isDoubleLiteral() || isDoubleVariableAvailable(tokenString)) {
                // A double operand under an INTEGER target is read by parseIntegerExpression,
                // which wraps double literals and variables in IntegerFromDouble.
                obj = applyOperand(obj, numericOp, compareOp,
                        targetType == TargetType.DOUBLE ?  parseDoubleExpression(tokenizer) :
                                targetType == TargetType.INTEGER ? parseIntegerExpression(tokenizer) :
                                        targetType == TargetType.STRING ? parseStringExpression(tokenizer) :
                                                targetType == TargetType.BOOLEAN ? parseDoubleExpression(tokenizer) :
                                                parseDoubleExpression(tokenizer)
                        , tokenizer);
            }
            else if(tokenizer.isUnaryMinus()) {
                // The tokenizer hands "-name" as one token; the minus is stripped only for the
                // lookup, and the sub-parser re-reads the whole token and multiplies the variable
                // by -1.
                String unaryToken = tokenString.substring(1);
                if(isIntegerVariableAvailable(unaryToken))
                    obj = applyOperand(obj, numericOp, compareOp, parseIntegerExpression(tokenizer), tokenizer);
                else if(isDoubleVariableAvailable(unaryToken))
                    obj = applyOperand(obj, numericOp, compareOp, parseDoubleExpression(tokenizer), tokenizer);
                else {
                    // An unknown name is logged and an empty IntegerExpression takes its place so
                    // parsing can continue.
                    logError(tokenizer, "could not find numeric variable: " + unaryToken);
                    obj = applyOperand(obj, numericOp, compareOp, new IntegerExpression(), tokenizer);
                }
            }
            else if(tokenizer.isInvertedBoolean()) {
                // Unlike the unary-minus case, an unknown inverted name ends the whole parse with
                // an empty BooleanExpression.
                String token = tokenString.substring(1);
                if(ExpressionTokenizer.isBooleanLiteral(token) || isBooleanVariableAvailable(token))
                    obj = applyOperand(obj, numericOp, compareOp, parseBooleanExpression(tokenizer), tokenizer);
                else {
                    logError(tokenizer, "could not find inverted boolean variable: " + token);
                    return new BooleanExpression();
                }
            }
            else if(tokenizer.isBooleanLiteral() || isBooleanVariableAvailable(tokenString)) {
                // Boolean operands are allowed only in boolean and string targets. throwException
                // always throws, so the null alternative below is never passed to applyOperand.
                if(targetType != TargetType.BOOLEAN && targetType != TargetType.STRING)
                    throwException(tokenizer, "boolean value can not be used in a numeric expression");
                obj = applyOperand(obj, numericOp, compareOp,
                        targetType == TargetType.BOOLEAN ?  parseBooleanExpression(tokenizer) :
                                targetType == TargetType.STRING ? parseStringExpression(tokenizer) :
                                        null
                        , tokenizer);
            }
            else if(tokenizer.isStringLiteral() || isStringVariableAvailable(tokenString)) {
                // String literals and variables go to the string sub-parser under every target.
                obj = applyOperand(obj, numericOp, compareOp, parseStringExpression(tokenizer), tokenizer);
            }
            else if(tokenizer.isOpenBracket()) {
                // The matching close bracket is consumed and counted down by whichever typed
                // sub-parser reaches it, since this loop has no close-bracket branch; the
                // recursive parse shares the same tokenizer.
                bracketStack++;
                tokenizer.nextToken();
                obj = applyOperand(obj, numericOp, compareOp, parse(tokenizer), tokenizer);
            }
            else if((tokenizer.isFirst() && tokenizer.isNumericOperator()) || (isFirst && tokenString.equals("-"))) {
                if(tokenString.equals("-")) {
                    if(tokenizer.isNextOpenBracket()) {
                        bracketStack++;
                        tokenizer.nextToken();
                        // Two advances skip both "-" and "(" so the sub-parser starts inside the
                        // group. For parseInteger("-(2+3)") the group 2+3 is multiplied by
                        // FCInteger(-1), giving -5.
                        tokenizer.nextToken();
                        ValidatedProperty exp =
                                targetType == TargetType.INTEGER ?  parseIntegerExpression(tokenizer) :
                                targetType == TargetType.DOUBLE ? parseDoubleExpression(tokenizer) :
                                targetType == TargetType.BOOLEAN ? parseDoubleExpression(tokenizer) :
                                null;
                        ValidatedProperty unaryPrefixExpression;
                        if(exp != null && exp.isIntegerValue())
                            unaryPrefixExpression = (new FCInteger(-1)).multiplyBy(exp);
                        else if(exp != null && exp.isDoubleValue())
                            unaryPrefixExpression = (new FCDouble(-1.0)).multiplyBy(exp);
                        else {
                            // A STRING target gives no sub-parser here, so exp is null and a
                            // placeholder FCInteger is used after logging.
                            logError(tokenizer, "expected numeric sub expression after leading unary minus");
                            unaryPrefixExpression = new FCInteger();
                            unaryPrefixExpression.setNotNullValidation();
                        }
                        
                        obj = applyOperand(obj, numericOp, compareOp, unaryPrefixExpression, tokenizer);
                    }
                    else
                        throwException(tokenizer, "expected open bracket after leading unary minus");
                }
                else if(!tokenString.equals("+"))
                    throwException(tokenizer, "invalid leading operator " + tokenString);
                else {
                    tokenizer.nextToken();
                    continue;
                }
            }
            else if((tokenizer.isFirst() && tokenizer.isNot()) || (isFirst && tokenString.equals("!"))) {
                // Mirrors the leading minus for "!(": both tokens are skipped, the group is read
                // as a boolean expression and wrapped in Not.
                if(tokenizer.isNextOpenBracket()) {
                    bracketStack++;
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    ValidatedProperty exp =
                            parseBooleanExpression(tokenizer);
                    BooleanExpression unaryPrefixIsNot;
                    if(exp != null && exp.isBooleanValue())
                        unaryPrefixIsNot = new BooleanExpression(new Not(exp));
                    else {
                        // Reached when the group does not produce a boolean, in which case an
                        // empty BooleanExpression stands in after logging.
                        logError(tokenizer, "expected boolean sub expression after leading not");
                        unaryPrefixIsNot = new BooleanExpression();
                    }

                    obj = applyOperand(obj, numericOp, compareOp, unaryPrefixIsNot, tokenizer);
                }
            }
            else if(tokenizer.isNumericOperator()) {
                numericOp = tokenizer.getNumericOperator();
                compareOp = null;
                tokenizer.nextToken();
            }
            else if(tokenizer.isBooleanOperator()) {
                // Boolean operators share the numericOp slot; applyOperand tells them apart with
                // ExpressionTokenizer.isBooleanOperator.
                numericOp = tokenizer.getBooleanOperator();
                compareOp = null;
                tokenizer.nextToken();
            }
            else if(tokenizer.isCompareOperator()) {
                // The comparison waits in compareOp until the right operand arrives; clearing
                // numericOp makes applyOperand take its comparison path.
                compareOp = tokenizer.getCompareOperator();
                numericOp = null;
                tokenizer.nextToken();
            }
            else {
                // An unrecognised token stops the parse: the result built so far is returned, or
                // an empty expression of the target type. OBJECT never reaches this switch,
                // because that target returns at the first token.
                logError(tokenizer, "Unexpected token: " + tokenString);
                if(obj != null)
                    return obj;

                switch(targetType) {
                    case BOOLEAN: return new BooleanExpression();
                    case INTEGER: return new IntegerExpression();
                    case DOUBLE: return new DoubleExpression();
                    case STRING: return new StringExpression();
                }
            }

            isFirst = !isFirst;
        }

        // A nonzero count means some "(" was never closed or some ")" had no opener; this check
        // runs when the tokens run out, not on the early returns above.
        if(bracketStack != 0)
            throwException(tokenizer, "unbalanced brackets");

        return obj;
    }


    /**
     * Reads an integer operand, operator, operand… sequence. Each new operand is applied to the
     * whole accumulated expression in reading order, with no precedence handling here. Double
     * literals and variables are wrapped in IntegerFromDouble, and a bracketed group is parsed
     * recursively and used as one operand, as in "2*(3+4)". The method stops at a closing bracket,
     * which it consumes, or before the first token that cannot continue the expression.
     */
    public ValidatedProperty<Integer> parseIntegerExpression(ExpressionTokenizer tokenizer) throws Exception {
        IntegerExpression baseObj = null;
        Operator numericOp = null;

        // Alternates with each token; the checks below throw on two operators in a row or on an
        // integer operand where an operator is expected.
        boolean isExpectingOperand = true;

        while(tokenizer.hasToken()) {
            String tokenString = tokenizer.getCurrentToken();

            if(isExpectingOperand && tokenizer.isNumericOperator())
                throwException(tokenizer, "expecting integer operand but found operator instead");
            else if(!isExpectingOperand && (tokenizer.isIntegerLiteral() || isIntegerVariableAvailable(tokenString)))
                throwException(tokenizer, "expecting integer operator but found operand instead");

            if(isExpectingOperand) {
                ValidatedProperty obj;
                if(tokenizer.isIntegerLiteral()) {
                    // If the tokenizer classes an out-of-range literal such as 3000000000 as an
                    // integer, Integer.parseInt throws NumberFormatException, which propagates to
                    // the caller.
                    obj = new FCInteger(Integer.parseInt(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isDoubleLiteral()) {
                    obj = new IntegerFromDouble(Double.parseDouble(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isUnaryMinus()) {
                    // "-name" is negated by multiplying by FCInteger(-1); a double variable is
                    // first converted through IntegerFromDouble.
                    String varName = tokenString.substring(1);
                    if(isIntegerVariableAvailable(varName))
                        obj = new FCInteger(-1).multiplyBy(getIntegerVariable(varName));
                    else if(isDoubleVariableAvailable(varName))
                        obj = new FCInteger(-1).multiplyBy(new IntegerFromDouble(getDoubleVariable(varName)));
                    else {
                        logError(tokenizer, "could not find variable: " + tokenString);
                        obj = new FCInteger();
                        obj.setNotNullValidation();
                    }
                    tokenizer.nextToken();
                }
                else if(isIntegerVariableAvailable(tokenString)) {
                    obj = getIntegerVariable(tokenString);
                    tokenizer.nextToken();
                }
                else if(isDoubleVariableAvailable(tokenString)) {
                    obj = new IntegerFromDouble(getDoubleVariable(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isOpenBracket()) {
                    // The recursive call consumes the group up to and including its ")", which
                    // counts bracketStack back down.
                    bracketStack++;
                    tokenizer.nextToken();
                    obj = parseIntegerExpression(tokenizer);
                }
                else {
                    // The token is not consumed, so after the toggle the break check below usually
                    // ends this expression and leaves the token for the caller.
                    logError(tokenizer, "unexpected value: " + tokenString + " - expecting integer literal or variable");
                    obj = new FCInteger();
                    obj.setNotNullValidation();
                }

                // The first operand becomes the base; each later one is folded into it with the
                // pending operator, coercing a double-valued operand first.
                if(baseObj == null)
                    baseObj = new IntegerExpression(obj);
                else if(numericOp != null) {
                    if(obj.isIntegerValue())
                        baseObj = (IntegerExpression) applyIntegerOperand(baseObj, numericOp, obj);
                    else if(obj.isDoubleValue())
                        baseObj = (IntegerExpression) applyIntegerOperandCoerced(baseObj, numericOp, obj);
                    else
                        throwException(tokenizer, "can not apply non-numaric operand to numeric operator ");
                }
            }
            else if(tokenizer.isNumericOperator()) {
                numericOp = tokenizer.getNumericOperator();
                tokenizer.nextToken();
            }
            else if(tokenizer.isCloseBracket()) {
                // Closes the group opened by the caller's "(", so the caller gets this group as a
                // single operand.
                bracketStack--;
                tokenizer.nextToken();
                return baseObj;
            }

            // The close-bracket branch returns before this point, so the toggle only follows an
            // operand or an operator.
            isExpectingOperand = !isExpectingOperand;
            // an operand followed by something other than an operator or closing bracket ends this expression
            if(!isExpectingOperand && tokenizer.hasMoreTokens() && !(tokenizer.isCloseBracket() || tokenizer.isNumericOperator()))
                break;
        }

        // Reached when the tokens run out or when the break above fires; baseObj is null if no
        // operand was read.
        return baseObj;
    }

    /**
     * Converts the double operand so the integer operator path can be reused unchanged.
     */
    public ValidatedProperty applyIntegerOperandCoerced(IntegerExpression baseObj, Operator numericOp, ValidatedProperty<Double> obj) {
        return applyIntegerOperand(baseObj, numericOp, new IntegerFromDouble(obj));
    }

    /**
     * Mutates baseObj in place and returns the same object; an operator other than the four
     * handled leaves it unchanged.
     */
    public ValidatedProperty applyIntegerOperand(IntegerExpression baseObj, Operator numericOp, ValidatedProperty<Integer> obj) {
        if(numericOp instanceof Plus)
            baseObj.plus(obj);
        else if(numericOp instanceof Minus)
            baseObj.minus(obj);
        else if(numericOp instanceof Multiply)
            baseObj.multiplyBy(obj);
        else if(numericOp instanceof Divide)
            baseObj.divideBy(obj);
        return baseObj;
    }

    /**
     * Widens the integer operand through DoubleFromInteger and reuses the double path.
     */
    public ValidatedProperty applyDoubleOperandCoerced(DoubleExpression baseObj, Operator numericOp, ValidatedProperty<Integer> obj) {
        return applyDoubleOperand(baseObj, numericOp, new DoubleFromInteger(obj));
    }

    /**
     * Same in-place pattern as applyIntegerOperand, on a DoubleExpression.
     */
    public ValidatedProperty applyDoubleOperand(DoubleExpression baseObj, Operator numericOp, ValidatedProperty<Double> obj) {
        if(numericOp instanceof Plus)
            baseObj.plus(obj);
        else if(numericOp instanceof Minus)
            baseObj.minus(obj);
        else if(numericOp instanceof Multiply)
            baseObj.multiplyBy(obj);
        else if(numericOp instanceof Divide)
            baseObj.divideBy(obj);
        return baseObj;
    }

    /**
     * Double counterpart of parseIntegerExpression with the same alternation, bracket and stopping
     * rules. Integer literals and variables are widened through DoubleFromInteger, so in "1 + 2.5"
     * the 1 is wrapped and 2.5 is added to it.
     */
    public ValidatedProperty<Double> parseDoubleExpression(ExpressionTokenizer tokenizer) throws Exception {
        DoubleExpression baseObj = null;
        Operator numericOp = null;

        boolean isExpectingOperand = true;

        while(tokenizer.hasToken()) {
            String tokenString = tokenizer.getCurrentToken();

            // The operand-after-operand check only covers double literals and variables; an
            // integer operand in that position is left to the break check at the end of the pass.
            if(isExpectingOperand && tokenizer.isNumericOperator())
                throwException(tokenizer, "expecting double operand but found operator instead");
            else if(!isExpectingOperand && (tokenizer.isDoubleLiteral() || isDoubleVariableAvailable(tokenString)))
                throwException(tokenizer, "expecting double operator but found operand instead");

            if(isExpectingOperand) {
                ValidatedProperty obj;
                if(tokenizer.isDoubleLiteral()) {
                    obj = new FCDouble(Double.parseDouble(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isIntegerLiteral()) {
                    obj = new DoubleFromInteger(Integer.parseInt(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isUnaryMinus()) {
                    // "-name" prefers a double variable, then an integer one widened to double,
                    // and either is multiplied by FCDouble(-1.0).
                    String varName = tokenString.substring(1);
                    if(isDoubleVariableAvailable(varName))
                        obj = new FCDouble(-1.0).multiplyBy(getDoubleVariable(varName));
                    else if(isIntegerVariableAvailable(varName))
                        obj = new FCDouble(-1.0).multiplyBy(new DoubleFromInteger(getIntegerVariable(varName)));
                    else {
                        logError(tokenizer, "could not find double variable: " + tokenString);
                        obj = new FCDouble();
                        obj.setNotNullValidation();
                    }
                    tokenizer.nextToken();
                }
                else if(isDoubleVariableAvailable(tokenString)) {
                    obj = getDoubleVariable(tokenString);
                    tokenizer.nextToken();
                }
                else if(isIntegerVariableAvailable(tokenString)) {
                    obj = new DoubleFromInteger(getIntegerVariable(tokenString));
                    tokenizer.nextToken();
                }
                else if(tokenizer.isOpenBracket()) {
                    bracketStack++;
                    tokenizer.nextToken();
                    obj = parseDoubleExpression(tokenizer);
                }
                else {
                    // As in the integer parser, the unknown token stays unconsumed and a
                    // placeholder FCDouble stands in for it.
                    logError(tokenizer, "unexpected value: " + tokenString + " - expecting double literal or variable");
                    obj = new FCDouble();
                    obj.setNotNullValidation();
                }

                if(baseObj == null)
                    baseObj = new DoubleExpression(obj);
                else if(numericOp != null) {
                    if(obj.isDoubleValue())
                        baseObj = (DoubleExpression) applyDoubleOperand(baseObj, numericOp, obj);
                    else if(obj.isIntegerValue())
                        baseObj = (DoubleExpression) applyDoubleOperandCoerced(baseObj, numericOp, obj);
                    else
                        throwException(tokenizer, "can not apply non-numaric operand to numeric operator ");
                }
            }
            else if(tokenizer.isNumericOperator()) {
                numericOp = tokenizer.getNumericOperator();
                tokenizer.nextToken();
            }
            else if(tokenizer.isCloseBracket()) {
                // Consumes the ")" that ends a bracketed group and returns that group to the
                // recursive caller.
                bracketStack--;
                tokenizer.nextToken();
                return baseObj;
            }

            isExpectingOperand = !isExpectingOperand;
            // an operand followed by something other than an operator or closing bracket ends this expression
            if(!isExpectingOperand && tokenizer.hasMoreTokens() && !(tokenizer.isCloseBracket() || tokenizer.isNumericOperator()))
                break;
        }

        return baseObj;
    }



    /**
     * Combines boolean operands with and/or and builds comparisons from numeric operands. A
     * numeric operand is parsed as a whole expression and kept as the left or right side of a
     * pending comparison. Once both sides and an operator are known, an EQ/NEQ/GT/GTE/LT/LTE
     * object becomes or joins the result. For "x > 3" with an integer x: x becomes the left
     * integer side, ">" is stored in intCompareOp, and 3 completes GT(x, 3) as the base.
     */
    public ValidatedProperty<Boolean> parseBooleanExpression(ExpressionTokenizer tokenizer) throws Exception {
        BooleanExpression baseObj = null;
        Operator booleanOp = null;
        // Pending comparison sides are kept separately for integer and double so that a mixed pair
        // can be widened: an integer right side meeting a double left is wrapped in
        // DoubleFromInteger, and vice versa.
        ValidatedProperty leftIntegerExpression = null;
        CompareOperation intCompareOp = null;
        ValidatedProperty rightIntegerExpression = null;
        ValidatedProperty leftDoubleExpression = null;
        CompareOperation doubleCompareOp = null;
        ValidatedProperty rightDoubleExpression = null;

        boolean isExpectingOperand = true;
        // Set when a comparison was built in this pass; the end of the pass then clears all
        // pending comparison state so the next comparison starts fresh.
        boolean compareOperation = false;
        while(tokenizer.hasToken()) {
            String tokenString = tokenizer.getCurrentToken();

            // The operand-after-operand check only covers boolean literals and variables.
            if(isExpectingOperand && tokenizer.isBooleanOperator())
                throwException(tokenizer, "expecting boolean operand but found operator instead");
            else if(!isExpectingOperand && (tokenizer.isBooleanLiteral() || isBooleanVariableAvailable(tokenString)))
                throwException(tokenizer, "expecting boolean operator but found operand instead");

            if(isExpectingOperand) {
                ValidatedProperty obj;
                if(tokenizer.isBooleanLiteral()) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case and false
                    // for any other text.
                    obj = new FCBoolean(Boolean.parseBoolean(tokenString));
                    tokenizer.nextToken();
                }
                else if(isBooleanVariableAvailable(tokenString)) {
                    obj = getBooleanVariable(tokenString);
                    tokenizer.nextToken();
                }
                else if(tokenizer.isInvertedBoolean()) {
                    String token = tokenString.substring(1);
                    // "!true" and "!false" literals and "!name" variables are wrapped in Not; an
                    // unknown name logs and gets a placeholder.
                    if(ExpressionTokenizer.isBooleanLiteral(token))
                        obj = new Not(new FCBoolean(Boolean.parseBoolean(token)));
                    else if(isBooleanVariableAvailable(token))
                        obj = new Not(getBooleanVariable(token));
                    else {
                        logError(tokenizer, "could not find inverted boolean variable: " + token);
                        obj = new FCBoolean();
                        obj.setNotNullValidation();
                    }
                    tokenizer.nextToken();
                }
                else if(tokenizer.isOpenBracket()) {
                    bracketStack++;
                    tokenizer.nextToken();
                    obj = parseBooleanExpression(tokenizer);
                }
                else if(tokenizer.isNot() && tokenizer.isNextOpenBracket()) {
                    bracketStack++;
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    ValidatedProperty<Boolean> exp =
                            parseBooleanExpression(tokenizer);
                    obj = new Not(exp);
                }
                else if(tokenizer.isIntegerLiteral() || isIntegerVariableAvailable(tokenString)) {
                    // The first numeric side becomes the left operand; a later one becomes the
                    // right side, widened if the left is double.
                    obj = parseIntegerExpression(tokenizer);
                    if(leftIntegerExpression == null && leftDoubleExpression == null) {
                        leftIntegerExpression = obj;
                    }
                    else if(leftDoubleExpression != null) {
                        rightDoubleExpression = new DoubleFromInteger(obj);
                    }
                    else {
                        rightIntegerExpression = obj;
                    }
                }
                else if(tokenizer.isDoubleLiteral() || isDoubleVariableAvailable(tokenString)) {
                    // A double after an integer left side widens that left side, so the comparison
                    // is built on two doubles.
                    obj = parseDoubleExpression(tokenizer);
                    if(leftDoubleExpression == null && leftIntegerExpression == null) {
                        leftDoubleExpression = obj;
                    }
                    else {
                        if(leftIntegerExpression != null)
                            leftDoubleExpression = new DoubleFromInteger(leftIntegerExpression);
                        rightDoubleExpression = obj;
                    }
                }
                else {
                    logError(tokenizer, "unexpected value: " + tokenString + " - expecting boolean literal or variable");
                    obj = new FCBoolean();
                    obj.setNotNullValidation();
                }

                // A numeric first operand does not set baseObj; it waits as a comparison side
                // until the operator and right side arrive.
                if(baseObj == null && obj.isBooleanValue())
                    baseObj = new BooleanExpression(obj);
                else if(booleanOp != null) {
                    if(obj.isBooleanValue())
                        baseObj = (BooleanExpression) applyBooleanOperand(baseObj, booleanOp, obj);
                    else if(obj.isIntegerValue() && tokenizer.isCompareOperator()) {
                        intCompareOp = tokenizer.getCompareOperator();
                        tokenizer.nextToken();
                        rightIntegerExpression = parseIntegerExpression(tokenizer);
                        BooleanExpression propObj = (BooleanExpression)
                                applyCompareIntegerOperand(leftIntegerExpression, intCompareOp, rightIntegerExpression);
                        baseObj = (BooleanExpression) applyBooleanOperand(baseObj, booleanOp, propObj);
                        compareOperation = true;
                    }
                    else if(obj.isDoubleValue() && tokenizer.isCompareOperator()) {
                        doubleCompareOp = tokenizer.getCompareOperator();
                        tokenizer.nextToken();
                        rightDoubleExpression = parseDoubleExpression(tokenizer);
                        BooleanExpression propObj = (BooleanExpression)
                                applyCompareDoubleOperand(leftDoubleExpression, doubleCompareOp, rightDoubleExpression);
                        baseObj = (BooleanExpression) applyBooleanOperand(baseObj, booleanOp, propObj);
                        compareOperation = true;
                    }
                    else
                        throwException(tokenizer, "can not apply non-boolean operand to boolean operator ");
                }
                else if(intCompareOp != null) {
                    if(obj.isIntegerValue() && rightIntegerExpression != null) {
                        baseObj = (BooleanExpression) applyCompareIntegerOperand(leftIntegerExpression, intCompareOp, rightIntegerExpression);
                        compareOperation = true;
                    }
                    else if(rightDoubleExpression != null) {
                        baseObj = (BooleanExpression) applyCompareDoubleOperand(leftDoubleExpression, intCompareOp, rightDoubleExpression);
                        compareOperation = true;
                    }
                    else
                        throwException(tokenizer, "can not apply non-boolean operand to boolean operator ");
                }
            }
            else if(tokenizer.isBooleanOperator()) {
                booleanOp = tokenizer.getBooleanOperator();
                tokenizer.nextToken();
            }
            else if(tokenizer.isCompareOperator()) {
                // The comparator is always stored in intCompareOp, whichever numeric type the left
                // side has; the branch above uses it for double pairs too.
                intCompareOp = tokenizer.getCompareOperator();
                tokenizer.nextToken();
            }
            else if(tokenizer.isCloseBracket()) {
                // Returns this bracketed group to the recursive caller after counting down and
                // consuming the ")".
                bracketStack--;
                tokenizer.nextToken();
                return baseObj;
            }

            isExpectingOperand = !isExpectingOperand;
            if(compareOperation) {
                leftIntegerExpression = null;
                intCompareOp = null;
                rightIntegerExpression = null;
                leftDoubleExpression = null;
                doubleCompareOp = null;
                rightDoubleExpression = null;
                compareOperation = false;
            }
            // Unlike the numeric parsers, a following compare operator also keeps this loop going,
            // so a numeric left side can be completed into a comparison.
            if(!isExpectingOperand && tokenizer.hasMoreTokens() && !(tokenizer.isCloseBracket() || tokenizer.isBooleanOperator() || tokenizer.isCompareOperator()))
                break;
        }

        return baseObj;
    }

    /**
     * Mutates baseObj in place; an operator other than And or Or leaves it unchanged.
     */
    public ValidatedProperty applyBooleanOperand(BooleanExpression baseObj, Operator booleanOp, ValidatedProperty<Boolean> obj) {
        if(booleanOp instanceof And)
            baseObj.and(obj);
        else if(booleanOp instanceof Or)
            baseObj.or(obj);
        return baseObj;
    }

    /**
     * The operator is matched by identity against the tokenizer's shared comparator constants, so
     * only those instances are recognised; any other value gives null.
     */
    public ValidatedProperty applyCompareIntegerOperand(ValidatedProperty<Integer> leftObj, CompareOperation compareOp, ValidatedProperty<Integer> rightObj) {
        if(compareOp == ExpressionTokenizer.eq)
            return new EQ(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.neq)
            return new NEQ(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.gt)
            return new GT(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.gte)
            return new GTE(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.lt)
            return new LT(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.lte)
            return new LTE(leftObj, rightObj);
        return null;
    }

    public ValidatedProperty applyCompareDoubleOperand(ValidatedProperty<Double> leftObj, CompareOperation compareOp, ValidatedProperty<Double> rightObj) {
        if(compareOp == ExpressionTokenizer.eq)
            return new EQ(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.neq)
            return new NEQ(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.gt)
            return new GT(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.gte)
            return new GTE(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.lt)
            return new LT(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.lte)
            return new LTE(leftObj, rightObj);
        return null;
    }

    /**
     * Booleans support only equality and inequality; ordering comparisons give null.
     */
    public ValidatedProperty applyBooleanCompareOperand(ValidatedProperty<Boolean> leftObj, CompareOperation compareOp, ValidatedProperty<Boolean> rightObj) {
        if(compareOp == ExpressionTokenizer.eq)
            return new EQ(leftObj, rightObj);
        else if(compareOp == ExpressionTokenizer.neq)
            return new NEQ(leftObj, rightObj);
        return null;
    }

    /**
     * Builds the comparison through StringExpression's own isEQ and isNEQ rather than the generic
     * comparison classes.
     */
    public ValidatedProperty applyStringCompareOperand(ValidatedProperty<String> leftObj, CompareOperation compareOp, ValidatedProperty<String> rightObj) {
        if(compareOp == ExpressionTokenizer.eq)
            return (new StringExpression(leftObj)).isEQ(rightObj);
        else if(compareOp == ExpressionTokenizer.neq)
            return (new StringExpression(leftObj)).isNEQ(rightObj);
        return null;
    }

    /**
     * Joins operands with "+" through StringExpression.plus. Boolean, double and integer variables
     * are wrapped in StringFrom… converters, and numeric or boolean literals are taken as their
     * token text, so "2 + 3" joins "2" and "3" rather than adding numbers. The loop stops before
     * "==", "!=" or any other token that cannot follow an operand, leaving it for the caller.
     */
    public ValidatedProperty<String> parseStringExpression(ExpressionTokenizer tokenizer) throws Exception {
        StringExpression baseObj = null;
        Operator numericOp = null;

        boolean isExpectingOperand = true;

        while(tokenizer.hasToken()) {
            String tokenString = tokenizer.getCurrentToken();

            if(isExpectingOperand && tokenizer.isBooleanOperator())
                throwException(tokenizer, "expecting string operand but found boolean operator instead");
            else if(!isExpectingOperand && !tokenizer.getCurrentToken().equals("+") && !tokenizer.getCurrentToken().equals("==") && !tokenizer.getCurrentToken().equals("!="))
                break;

            if(isExpectingOperand) {
                ValidatedProperty<String> obj;
                // Literals of every type are turned into text; a quoted literal is read through
                // getStringLiteral, others use the raw token.
                if(tokenizer.isStringLiteral() || tokenizer.isBooleanLiteral() || tokenizer.isDoubleLiteral() || tokenizer.isIntegerLiteral()) {
                    if(tokenizer.isStringLiteral())
                        obj = new FCString(tokenizer.getStringLiteral());
                    else
                        obj = new FCString(tokenString);
                    tokenizer.nextToken();
                }
                else if(isStringVariableAvailable(tokenString)) {
                    obj = getStringVariable(tokenString);
                    tokenizer.nextToken();
                }
                else if(isBooleanVariableAvailable(tokenString)) {
                    obj = new StringFromBoolean(getBooleanVariable(tokenString));
                    tokenizer.nextToken();
                }
                else if(isDoubleVariableAvailable(tokenString)) {
                    obj = new StringFromDouble(getDoubleVariable(tokenString));
                    tokenizer.nextToken();
                }
                else if(isIntegerVariableAvailable(tokenString)) {
                    obj = new StringFromInteger(getIntegerVariable(tokenString));
                    tokenizer.nextToken();
                }
                else {
                    // The unknown token is not consumed; a placeholder FCString keeps the result
                    // non-null.
                    logError(tokenizer, "unexpected value: " + tokenString + " - expecting string literal or variable");
                    obj = new FCString();
                    obj.setNotNullValidation();
                }

                if(baseObj == null)
                    baseObj = new StringExpression(obj);
                else if(numericOp != null) {
                    if(obj.isStringValue())
                        baseObj = baseObj.plus(obj);
                    else
                        throwException(tokenizer, "can not apply non-string operand to string operator ");
                }
            }
            else if(tokenizer.getCurrentToken().equals("+")) {
                // "+" is the only string operator, so numericOp being non-null always means
                // concatenation below.
                numericOp = tokenizer.getNumericOperator();
                tokenizer.nextToken();
            }
            else if(!tokenizer.isCompareOperator()) {
                throwException(tokenizer, "invalid string operator: " + tokenizer.getCurrentToken());
            }
            else
                break;

            isExpectingOperand = !isExpectingOperand;
        }

        return baseObj;
    }

    /**
     * Joins the result so far with a new operand according to whichever operator is pending. It
     * returns the operand unchanged when nothing is pending. Numeric pairs are wrapped in a new
     * expression of the left operand's type, converting the right operand when the types differ. A
     * boolean left side with a numeric operand is completed into a comparison first, and
     * comparisons are built by the typed compare helpers.
     */
    public ValidatedProperty applyOperand(ValidatedProperty baseObj, Operator numericOp, CompareOperation compareOp, ValidatedProperty obj, ExpressionTokenizer tokenizer) throws Exception {
        // The first operand of an expression, or of a bracketed group, simply becomes the result.
        if(numericOp == null && compareOp == null && baseObj == null)
            return obj;

        if(numericOp != null && baseObj != null) {
            // The new IntegerExpression wraps the left result, so the operator is applied to the
            // wrapper rather than the original object.
            if(baseObj.isIntegerValue() && ExpressionTokenizer.isNumericOperator(numericOp) && obj.isIntegerValue()) {
                return applyIntegerOperand(new IntegerExpression(baseObj), numericOp, obj);
            }
            else if(baseObj.isIntegerValue() && ExpressionTokenizer.isNumericOperator(numericOp) && obj.isDoubleValue()) {
                return applyIntegerOperandCoerced(new IntegerExpression(baseObj), numericOp, obj);
            }
            else if(baseObj.isDoubleValue() && ExpressionTokenizer.isNumericOperator(numericOp) && obj.isDoubleValue()) {
                return applyDoubleOperand(new DoubleExpression(baseObj), numericOp, obj);
            }
            else if(baseObj.isDoubleValue() && ExpressionTokenizer.isNumericOperator(numericOp) && obj.isIntegerValue()) {
                return applyDoubleOperandCoerced(new DoubleExpression(baseObj), numericOp, obj);
            }
            else if(baseObj.isBooleanValue() && ExpressionTokenizer.isBooleanOperator(numericOp) && obj.isBooleanValue()) {
                return applyBooleanOperand(new BooleanExpression(baseObj), numericOp, obj);
            }
            else if(baseObj.isBooleanValue() && (obj.isIntegerValue() || obj.isDoubleValue()) && ExpressionTokenizer.isBooleanOperator(numericOp)) {
                // Handles "(a) && x > 3": the group yields boolean a, and x arrives as a number
                // with ">" next. The right side 3 is read with parseDoubleExpression because the
                // target is not INTEGER, x > 3 is built, and the comparison is joined to a with
                // &&.
                if(tokenizer.hasMoreTokens()) {
                    if(tokenizer.isCompareOperator()) {
                        CompareOperation intCompareOp = tokenizer.getCompareOperator();
                        tokenizer.nextToken();
                        ValidatedProperty rightIntegerExpression =
                                targetType == TargetType.INTEGER ?  parseIntegerExpression(tokenizer) :
                                        parseDoubleExpression(tokenizer);
                        return applyOperand(baseObj, numericOp, compareOp, applyOperand(obj, null, intCompareOp, rightIntegerExpression, tokenizer), tokenizer);
                    }
                    else {
                        // Without a following comparison, the tokenizer steps back one token and
                        // the remainder is parsed again with parse; that result becomes the
                        // operand.
                        tokenizer.prevToken();
                        return applyOperand(baseObj, numericOp, compareOp, parse(tokenizer), tokenizer);
                    }
                }
                else
                    throwException(tokenizer, "can not apply given operator to values: " + baseObj.getValue() + " and " + obj.getValue());
            }
            else
                throwException(tokenizer, "can not apply given operator to values: " + baseObj.getValue() + " and " + obj.getValue());
        }

        else if(compareOp != null && baseObj != null) {

            // Integer and double sides in any mix are handed to applyCompareIntegerOperand.
            if((baseObj.isIntegerValue() || baseObj.isDoubleValue()) && (obj.isIntegerValue() || obj.isDoubleValue()) && ExpressionTokenizer.isCompareOperator(compareOp)) {
                return applyCompareIntegerOperand(baseObj, compareOp, obj);
            }
            else if(baseObj.isStringValue() && obj.isStringValue() && ExpressionTokenizer.isCompareOperator(compareOp)) {
                return applyStringCompareOperand(baseObj, compareOp, obj);
            }
            else if(baseObj.isBooleanValue() && obj.isBooleanValue() && ExpressionTokenizer.isCompareOperator(compareOp)) {
                return applyBooleanCompareOperand(baseObj, compareOp, obj);
            }
            else
                throwException(tokenizer, "can not apply comparator operator to values: " + baseObj.getValue() + " and " + obj.getValue());
        }

        // Reached only when an operator is pending but there is no left operand; the caller then
        // receives null.
        return null;
    }

    /**
     * Always throws a checked Exception; callers rely on this, as in the null alternative that
     * follows a type check in parse. The message shows the tokens read so far, then "<--" and the
     * reason.
     */
    protected void throwException(ExpressionTokenizer tokenizer, String msg) throws Exception {
        throw new Exception("Parse Error: " + tokenizer.tokensUpToCurrent() + " <-- " + msg);
    }

    /**
     * Prints the same format to standard output and returns, so every caller supplies its own
     * fallback value afterwards.
     */
    protected void logError(ExpressionTokenizer tokenizer, String msg) {
        System.out.println("Parse Error: " + tokenizer.tokensUpToCurrent() + " <-- " + msg);
    }

    /**
     * The typed parsers call these getters only after the matching availability check has returned
     * true for the same name.
     */
    public abstract ValidatedProperty<Boolean> getBooleanVariable(String variableName);
    public abstract ValidatedProperty<Double> getDoubleVariable(String variableName);
    public abstract ValidatedProperty<Integer> getIntegerVariable(String variableName);
    public abstract ValidatedProperty<String> getStringVariable(String variableName);

    /**
     * Called without a prior check; parse treats a null result as an unknown object name and logs
     * it.
     */
    public abstract ValidatedProperty getVariable(String variableName);

    /**
     * These checks decide which branch claims a token. A name reported by more than one type goes
     * to whichever branch each parser tests first, for example integer before double in parse.
     */
    public abstract boolean isBooleanVariableAvailable(String variableName);
    public abstract boolean isDoubleVariableAvailable(String variableName);
    public abstract boolean isIntegerVariableAvailable(String variableName);
    public abstract boolean isStringVariableAvailable(String variableName);
}
