/*
 * Tests that FCExpressionParser turns text into integer and boolean expressions over the fields of
 * a Vars instance. It covers precedence, parentheses, leading signs, integer-to-double comparison,
 * list sub-properties, unknown names and bad operators. Each test builds a fresh Vars, whose
 * defaults x=4 and on=true fix the expected results, and some tests change fields to show that
 * expressions re-read them.
 */
package com.fc.object.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCClassTest;
import com.fc.object.FCInteger;
import com.fc.object.FCList;
import com.fc.properties.expressions.bool.BooleanExpression;
import com.fc.properties.validated.annotations.DefaultValue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FCExpressionParserTest {

    public static class Vars extends FCClass {
        @DefaultValue(intVal = 4)
        public FCInteger x;
        @DefaultValue(boolVal = true)
        public FCBoolean on;
        public FCList<String> items;
    }

    @BeforeClass
    public static void setUp() {
        // Runs once, before any Vars is constructed by the tests.
        FCClassTest.registerAppDef();
    }

    @Test
    public void multiplicationBindsTighterThanAddition() throws Exception {
        Vars vars = new Vars();
        // 2*3 is taken first, giving 1+6=7; left-to-right evaluation would give 9, which only the
        // parenthesized form below should produce.
        assertEquals(Integer.valueOf(7), new FCExpressionParser(vars).parseInteger("1+2*3").getValue());
        assertEquals(Integer.valueOf(9), new FCExpressionParser(vars).parseInteger("(1+2)*3").getValue());
    }

    @Test
    public void booleanWithComparisonFollowsItsVariables() throws Exception {
        Vars vars = new Vars();
        // With on=true and x=4, the value is false|true=true; after x=5 it is false|false=false;
        // after on=false it is true|false=true.
        BooleanExpression exp = new FCExpressionParser(vars).parseBoolean("!on | x == 4");
        assertTrue(exp.getValue());
        vars.x.setValue(5);
        assertFalse(exp.getValue());
        vars.on.setValue(false);
        assertTrue(exp.getValue());
    }

    @Test
    public void listSizeIsReachableAsSubProperty() throws Exception {
        Vars vars = new Vars();
        // items starts empty, so the size is 0 and the comparison is false until one element is
        // added.
        BooleanExpression exp = vars.createMemberBooleanExpression("items.sizeProperty > 0");
        assertFalse(exp.getValue());
        vars.items.add("a");
        assertTrue(exp.getValue());
    }

    @Test
    public void unknownNameGivesEmptyExpressionAndBadOperatorThrows() throws Exception {
        Vars vars = new Vars();
        // An unknown name still parses, and its expression's value is null rather than an
        // exception.
        assertNull(new FCExpressionParser(vars).parseBoolean("nope").getValue());
        assertThrows(Exception.class, () -> new FCExpressionParser(vars).parseInteger("1 ** 2"));
    }

    @Test(timeout = 10000)
    public void leadingSignsCoverOnlyTheirOwnTerm() throws Exception {
        Vars vars = new Vars();
        // With x=4, -(4-2)+3 = -2+3 = 1; if the minus covered the whole rest, the result would be
        // -(2+3) = -5.
        assertEquals(Integer.valueOf(1), new FCExpressionParser(vars).parseInteger("-(x-2)+3").getValue());
        assertEquals(Integer.valueOf(4), new FCExpressionParser(vars).parseInteger("+x").getValue());
        assertTrue(new FCExpressionParser(vars).parseBoolean("!(on) | x == 4").getValue());
    }

    @Test
    public void integerComparesWithDouble() throws Exception {
        Vars vars = new Vars();
        // x=4 is compared numerically with 4.5, so < holds while >= and == do not.
        assertTrue(new FCExpressionParser(vars).parseBoolean("x < 4.5").getValue());
        assertFalse(new FCExpressionParser(vars).parseBoolean("x >= 4.5").getValue());
        assertTrue(new FCExpressionParser(vars).parseBoolean("on & (x < 4.5)").getValue());
        assertFalse(new FCExpressionParser(vars).parseBoolean("on & (x == 4.5)").getValue());
    }
}
