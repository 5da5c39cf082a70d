/*
 * Turns an expression string into a token list and then serves the tokens through a cursor. The
 * constructor splits on operator and bracket characters, keeping them as tokens. It then merges
 * two-character comparisons and folds a '-' or '!' into the following operand when it acts as a
 * sign or negation. A parser walks the list with nextToken, peekNextToken and getCurrentToken and
 * the isX classifiers. The getX methods map operator text to shared static Operator instances that
 * are compared by identity.
 */
package com.fc.properties.expressions;

import com.fc.properties.expressions.bool.And;
import com.fc.properties.expressions.bool.CompareOperation;
import com.fc.properties.expressions.bool.EQ;
import com.fc.properties.expressions.bool.GT;
import com.fc.properties.expressions.bool.GTE;
import com.fc.properties.expressions.bool.LT;
import com.fc.properties.expressions.bool.LTE;
import com.fc.properties.expressions.bool.NEQ;
import com.fc.properties.expressions.bool.Or;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is used to tokenize a string in various ways belonging to the Expression class.
 */
public class ExpressionTokenizer {

//---------------------------------------------------------------------------------------------------------------------
// Static members and methods
//---------------------------------------------------------------------------------------------------------------------

    @SuppressWarnings("WeakerAccess")
    protected static final String delimeters = "+-*/&|><=!()";
    /**
     * Shared marker instances: the getX methods hand out these same objects on every call, and the
     * isXOperator(Operator) checks compare by reference, so only these exact instances are
     * recognised.
     */
    protected static final Operator plus = new com.fc.properties.expressions.integer.Plus(null);
    protected static final Operator minus = new com.fc.properties.expressions.integer.Minus(null);
    protected static final Operator multiply = new com.fc.properties.expressions.integer.Multiply(null);
    protected static final Operator divide = new com.fc.properties.expressions.integer.Divide(null);
    @SuppressWarnings("unchecked")
    protected static final Operator and = new And(null);
    protected static final Operator or = new Or(null);
    protected static final CompareOperation eq = new EQ();
    protected static final CompareOperation neq = new NEQ();
    protected static final CompareOperation gt = new GT();
    protected static final CompareOperation lt = new LT();
    protected static final CompareOperation gte = new GTE();
    protected static final CompareOperation lte = new LTE();

//---------------------------------------------------------------------------------------------------------------------
// Instance members and methods
//---------------------------------------------------------------------------------------------------------------------

    @SuppressWarnings("WeakerAccess")
    protected ArrayList<String> tokens = new ArrayList<>();
    /**
     * Cursor into tokens; every current and next query reads relative to it, and nextToken and
     * prevToken move it by one.
     */
    protected int curIndex = 0;

//---------------------------------------------------------------------------------------------------------------------

    public ExpressionTokenizer(String source){
        // The third argument returns each delimiter as its own token. Spaces are not delimiters,
        // so "a < = b" yields "a ", "<", " ", "=", " b", and trimming plus the empty check reduce
        // that to a, <, =, b.
        StringTokenizer tokenizer = new StringTokenizer(source, delimeters, true);
        String token;

        // split on the delimiters (keeping them as tokens) and drop empty tokens
        ArrayList<String> rawTokens = new ArrayList<>();
        while(tokenizer.hasMoreTokens()){
            token = tokenizer.nextToken().trim();
            if (!token.isEmpty()) {
                rawTokens.add( token );
            }
        }

        // merge two-character operators and attach signs to the operand that follows them
        boolean isFirst, isLast;
        // previousToken is the last token emitted after merging and decides whether a
        // mid-expression '-' is a sign; nextToken is refreshed only when a following raw token
        // exists.
        String previousToken = "";
        String nextToken = "";
        // Whenever two raw tokens are merged, the branch advances i once more so the second one is
        // not emitted again.
        for (int i = 0; i < rawTokens.size() ; i++) {
            String currentToken = rawTokens.get(i);
            // check if current token is first and/or last
            isFirst = (i == 0);
            isLast = (i == (rawTokens.size() - 1));
            // retrieve next token if possible
            if (!isLast) {
                nextToken = rawTokens.get(i + 1);
            }
            // a leading '-' is attached to the following number or variable (if exists)
            if (isFirst && currentToken.equals("-")) {
                if (isIntegerLiteral(nextToken) || isDoubleLiteral(nextToken) || isVariable(nextToken)) {
                        tokens.add("-" + nextToken);
                        previousToken = "-" + nextToken;
                        i++;
                } else {
                    tokens.add(currentToken);
                    previousToken = currentToken;
                }
            // any token other than a '-' between two other tokens
            } else if ( isFirst || isLast || !currentToken.equals("-")) {
                // Raw '=' followed by '=' collapses to "=="; a single '=' is kept as is and is not
                // a compare operator.
                if (!isLast && currentToken.equals("=") && nextToken.equals("=")) {
                    tokens.add("==");
                    previousToken = "==";
                    i++;
                } else if (!isLast && currentToken.equals("<") && nextToken.equals("=")) {
                    tokens.add("<=");
                    previousToken = "<=";
                    i++;
                } else if (!isLast && currentToken.equals(">") && nextToken.equals("=")) {
                    tokens.add(">=");
                    previousToken = ">=";
                    i++;
                } else if (isFirst && currentToken.equals("!")) {
                    if (isBooleanLiteral(nextToken) || isVariable(nextToken)) {
                        tokens.add("!" + nextToken);
                        previousToken = "!" + nextToken;
                        i++;
                    // else only the '!'
                    } else {
                        tokens.add(currentToken);
                        previousToken = currentToken;
                    }
                // a '!' between two other tokens is attached to the following boolean or variable, or forms '!='
                } else if (!isFirst && !isLast && currentToken.equals("!")) {
                    if (isBooleanLiteral(nextToken) || isVariable(nextToken)) {
                        tokens.add("!" + nextToken);
                        previousToken = "!" + nextToken;
                        i++;
                    } else if (nextToken.equals("=")) {  // !=
                        tokens.add("!=");
                        previousToken = "!=";
                        i++;
                    // else only the '!'
                    } else {
                        tokens.add(currentToken);
                        previousToken = currentToken;
                    }
                } else {
                    tokens.add(currentToken);
                    previousToken = currentToken;
                }
            // a '-' between two other tokens: if it indicates a negative number attach it to that, else add it as a straight minus sign
            } else {
                // A '-' right after &, |, a comparison or '(' is a sign, so "(a<-3)" gives (, a,
                // <, -3, ). After an operand, ')' or +, -, * or / it stays separate: "a-3" gives
                // a, -, 3 and "2*-3" gives 2, *, -, 3.
                if ((isBooleanOperator(previousToken) || isCompareOperator(previousToken) || isOpenBracket(previousToken)) && (isIntegerLiteral(nextToken) || isDoubleLiteral(nextToken) || isVariable(nextToken))) {
                    tokens.add("-" + nextToken);
                    previousToken = "-" + nextToken;
                    i++;
                } else {
                    tokens.add(currentToken);
                    previousToken = currentToken;
                }
            }
        }

    }

    /**
     * Uses the given list itself as the token store, with no splitting or merging and the cursor
     * at 0.
     */
    public ExpressionTokenizer(ArrayList<String> tokens){
        this.tokens = tokens;
    }

    public boolean hasToken(){
        // True while the cursor points at a token; hasMoreTokens instead asks whether a token
        // exists after it.
        return curIndex < tokens.size();
    }

    public boolean hasMoreTokens() {
        return curIndex + 1  < tokens.size();
    }

    public String nextToken(){
        // Returns the token at the cursor, or null when past the end, and advances the cursor in
        // either case.
        String token = getCurrentToken();
        curIndex++;
        return token;
    }

    public String prevToken(){
        // Steps back with no lower bound; hasToken checks only the upper end, so reading after
        // moving below 0 makes tokens.get throw.
        String token = getCurrentToken();
        curIndex--;
        return token;
    }

    public String getCurrentToken(){
        return hasToken() ? tokens.get(curIndex) : null;
    }

    public boolean isFirst(){
        return curIndex == 0;
    }

    public String getToken(int index) {
        return tokens.get(index);
    }

    public String peekNextToken(){
        return hasMoreTokens() ? tokens.get(curIndex + 1) : null;
    }

    public boolean isUnaryMinus(){
        return isUnaryMinus(getCurrentToken());
    }

    public boolean isIntegerLiteral(){
        return isIntegerLiteral(getCurrentToken());
    }

    public boolean isDoubleLiteral(){
        return isDoubleLiteral(getCurrentToken());
    }

    public boolean isBooleanLiteral(){
        return isBooleanLiteral(getCurrentToken());
    }

    public boolean isStringLiteral(){
        return isStringLiteral(getCurrentToken());
    }

    public boolean isVariable(){
        return isVariable(getCurrentToken());
    }

    public boolean isNumericOperator(){
        return isNumericOperator(getCurrentToken());
    }

    public boolean isOpenBracket(){
        return isOpenBracket(getCurrentToken());
    }

    public boolean isCloseBracket(){
        return isCloseBracket(getCurrentToken());
    }

    public boolean isNextUnaryMinus(){
        // isUnaryMinus and the operator and bracket checks call methods on the token, so those
        // isNext variants throw NullPointerException when peekNextToken returns null. The literal,
        // string and variable checks return false instead.
        return isUnaryMinus(peekNextToken());
    }

    public boolean isNextIntegerLiteral(){
        return isIntegerLiteral(peekNextToken());
    }

    public boolean isNextDoubleLiteral(){
        return isDoubleLiteral(peekNextToken());
    }

    public boolean isNextBooleanLiteral(){
        return isBooleanLiteral(peekNextToken());
    }

    public boolean isNextStringLiteral(){
        return isStringLiteral(peekNextToken());
    }

    public boolean isNextVariable(){
        return isVariable(peekNextToken());
    }

    public boolean isNextNumericOperator(){
        return isNumericOperator(peekNextToken());
    }

    public boolean isNextBooleanOperator(){
        return isBooleanOperator(peekNextToken());
    }

    public boolean isNextOpenBracket(){
        return isOpenBracket(peekNextToken());
    }

    public boolean isNextCloseBracket(){
        return isCloseBracket(peekNextToken());
    }

    public boolean isNot() {
        return isNot(getCurrentToken());
    }

    public boolean isNot(String token) {
        // Matches only a lone '!', not the merged "!x" or "!=" forms.
        return token.equals("!");
    }

    public boolean isInvertedBoolean() {
        return isInvertedBoolean(getCurrentToken());
    }

    public boolean isInvertedBoolean(String token) {
        // Picks out merged negations such as "!flag" while excluding "!="; a bare '!' fails the
        // length test.
        return (token.length() > 1) && token.startsWith("!") && !token.endsWith("=");
    }

// static methods

    public static boolean isUnaryMinus(String token){
        // Needs a non-null token; a lone "-" is subtraction, so only longer tokens such as "-5" or
        // "-x" count.
        return (token.length() > 1) && token.startsWith("-");
    }

    public static boolean isIntegerLiteral(String token){
        try {
            // Any parse failure, including a null token, is caught and reported as false.
            Integer.parseInt(token);
            return true;
        } catch (Exception ignored){}
        return false;
    }

    public static boolean isDoubleLiteral(String token){
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so every
            // integer literal passes here too.
            Double.parseDouble(token);
            return true;
        } catch (Exception ignored){}
        return false;
    }

    public static boolean isBooleanLiteral(String token){
        try {
            return (token.equalsIgnoreCase("true") || (token.equalsIgnoreCase("false")));
        } catch (Exception ignored){}
        return false;
    }

    public static boolean isStringLiteral(String token){
        if ((token == null) || (token.isEmpty())) {
            return false;
        }
        // The token must open and close with the same kind of quote and contain an even number of
        // that quote: "ab" wrapped in double quotes has 2 and passes, while a token made of one
        // quote character has 1 and fails.
        if (token.startsWith("\"") && token.endsWith("\"")) {
            int count = countChars(token, '\"');
            return (count % 2) == 0;
        } else if (token.startsWith("'") && token.endsWith("'"))  {
            int count = countChars(token, '\'');
            return (count % 2) == 0;
        }
        return false;
    }

    protected static int countChars(String source, Character region){
        int count = 0;
        for (int i = 0 ; i < source.length() ; i++){
            if (source.charAt(i) == region) {
                count++;
            }
        }
        return count;
    }

    public static boolean isVariable(String token){
        if ((token == null) || (token.isEmpty())) {
            return false;
        }
        // A token whose first character is a digit is a number, not a variable; the later checks
        // reject spaces and any delimiter character, so names may still contain dots or
        // underscores.
        if (isIntegerLiteral(new String(new char[]{token.charAt(0)}))) {
            return false;
        }
        if (token.contains(" ")) {
            return false;
        }
        for (char c : delimeters.toCharArray()) {
            if (token.contains(new String(new char[]{c}))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumericOperator(String token){
        // "^" counts here, although the constructor never splits it out as a delimiter and
        // getNumericOperator returns null for it.
        return token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/") || token.equals("^");
    }

    public boolean isBooleanOperator(){
        return isBooleanOperator(getCurrentToken());
    }

    public static boolean isNumericOperator(Operator op) {
        // Identity comparison: only the shared static instances match, not other operator objects
        // of the same class.
        return (op == plus) || (op == minus) || (op == multiply) || (op == divide);
    }

    public static boolean isBooleanOperator(Operator op) {
        return (op == and) || (op == or);
    }

    public static boolean isCompareOperator(CompareOperation op) {
        return (op == gt) || (op == gte) || (op == eq) || (op == neq) || (op == lt) || (op == lte) ;
    }

    public static boolean isBooleanOperator(String token){
        // Single characters only; the constructor never merges "&&" or "||", so those arrive as
        // two separate tokens.
        return token.equals("|") || token.equals("&");
    }

    public boolean isCompareOperator(){
        return isCompareOperator(getCurrentToken());
    }

    public static boolean isCompareOperator(String token){
        return token.equals(">") || token.equals("<") || token.equals(">=") || token.equals("<=") || token.equals("==") || token.equals("!=");
    }

    public Operator getNumericOperator(){
        return getNumericOperator(getCurrentToken());
    }

    @SuppressWarnings("unchecked")
    public static Operator getNumericOperator(String token){
        // Returns the same shared static instance on every call, never a new node, and null for
        // any other token.
        if (token.equals("+"))
            return plus;
        else if (token.equals("-"))
            return minus;
        else if (token.equals("*"))
            return multiply;
        else if (token.equals("/"))
            return divide;
        return null;
    }

    public Operator getBooleanOperator(){
        return getBooleanOperator(getCurrentToken());
    }

    @SuppressWarnings("unchecked")
    public static Operator getBooleanOperator(String token){
        if (token.equals("&"))
            return and;
        else if (token.equals("|"))
            return or;
        return null;
    }

    public CompareOperation getCompareOperator(){
        return getCompareOperator(getCurrentToken());
    }

    @SuppressWarnings("unchecked")
    public static CompareOperation getCompareOperator(String token){
        if (token.equals(">")) {
            return gt;
        } else if (token.equals("<")) {
            return lt;
        } else if (token.equals(">=")) {
            return gte;
        } else if (token.equals("<=")) {
            return lte;
        } else if (token.equals("==")) {
            return eq;
        } else if (token.equals("!=")) {
            return neq;
        }
        return null;
    }

    public static boolean isOpenBracket(String token){
        return token.equals("(");
    }

    public static boolean isCloseBracket(String token){
        return token.equals(")");
    }

    public String getStringLiteral(){
        return getStringLiteral(getCurrentToken());
    }

    /**
     * Drops the first and last characters without checking that they are quotes, so 'abc' gives
     * abc; a token shorter than two characters throws.
     */
    public static String getStringLiteral(String literalToken){
        // strip the surrounding quote characters
        return literalToken.substring(1,literalToken.length() - 1);
    }

    public String tokensUpToCurrent(){
        // Concatenates tokens 0 through curIndex with no separators, so a, +, b at index 1 gives
        // "a+" and the original spacing is lost; the cursor must be on a token or tokens.get
        // throws.
        StringBuilder source = new StringBuilder(64);
        for (int i = 0; i <= curIndex; i++) {
            source.append(tokens.get(i));
        }
        return source.toString();
    }

}
