/*
 * Evaluates BML conditions, texts, object lists, actions and event handlers directly against a
 * BBAndroidEnvironment, without opening a page. Each test writes its BML as single-quoted JSON,
 * json parses it into plain maps and lists, and each wrapper's getInstance(env) resolves it
 * against the environment's variables. setUp stores the numbers 1 to 5 in n and a one-item list
 * holding Person "Ann" in p.
 */
package com.lanmeza.boltbml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltbml.dom.impl.BBAndroidEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Branches of conditions, texts and object lists that pages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBRulesTest {

    /**
     * Built over a bare Activity with every other constructor argument null, so these tests rely
     * only on the environment's variables, rules and events.
     */
    private BBAndroidEnvironment<?> env;

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        env = new BBAndroidEnvironment<>(a, null, null, null, null, null);
        env.putVariable("n", Arrays.asList(1, 2, 3, 4, 5));
        env.putVariable("p", Arrays.asList(new Person("Ann")));
    }

    private static Object json(String s) throws Exception {
        // Swaps single quotes for double so the JSON fits in Java strings; an apostrophe inside a
        // value would be swapped too, so test text must not contain one.
        return new ObjectMapper().readValue(s.replace('\'', '"'), Object.class);
    }

    private boolean cond(String s) throws Exception {
        return new BBCondition(json(s)).getInstance(env).eval();
    }

    private String text(String s) throws Exception {
        // A string starting with "{" is parsed as a BML object; anything else is passed as plain
        // text, such as a "$name" path.
        return new BBText(s.startsWith("{") ? json(s) : s).getInstance(env).getString();
    }

    private Object objects(String s) throws Exception {
        return new BBObjectList(json(s)).getInstance(env).getObjects();
    }

    @Test
    public void conditionsCompareByTypeAndCombine() throws Exception {
        // Without dataType NUMBER, "1" and "1.0" are not equal and "10" is not greater than "9",
        // because they are compared as text, and "10" sorts before "9".
        assertTrue(cond("{'type':'EQ','dataType':'NUMBER','lhsText':'1','rhsText':'1.0'}"));
        assertFalse(cond("{'type':'EQ','lhsText':'1','rhsText':'1.0'}"));
        assertTrue(cond("{'type':'GT','dataType':'NUMBER','lhsText':'10','rhsText':'9'}"));
        assertFalse(cond("{'type':'GT','lhsText':'10','rhsText':'9'}"));
        assertTrue(cond("{'type':'EQ','ignoreCase':true,'lhsText':'Ann','rhsText':'ANN'}"));
        // An AND with no conditions is true, and a NOT with no condition is also true.
        assertTrue(cond("{'type':'AND','conditions':[]}"));
        assertFalse(cond("{'type':'AND','conditions':[{'type':'TRUE'},{'type':'FALSE'}]}"));
        assertTrue(cond("{'type':'OR','conditions':[{'type':'FALSE'},{'type':'TRUE'}]}"));
        assertTrue(cond("{'type':'NOT'}"));
        // The type is written in lower case as "in" and still evaluates true; SPLIT turns "a,b"
        // into the list that is searched.
        assertTrue(cond("{'type':'in','text':'b','textList':{'type':'SPLIT','text':'a,b','splitText':','}}"));
        assertTrue(cond("{'type':'BLANK','text':' '}"));
        assertTrue(cond("{'type':'EXISTS','objectList':'$n'}"));
        // An unset variable gives an EMPTY list rather than an error.
        assertTrue(cond("{'type':'EMPTY','objectList':'$missing'}"));
        assertTrue(cond("{'type':'LOADING','objectList':{'type':'STATIC','objects':[{'status':'LOADING'}]}}"));
        // FORMVALID on a variable that holds no form evaluates false.
        assertFalse(cond("{'type':'FORMVALID','variable':'noform'}"));
    }

    @Test
    public void textsAndObjectListsResolvePathsAndSubsets() throws Exception {
        // p is a list holding one Person, yet "$p.name" resolves to "Ann" through getName.
        assertEquals("Ann", text("$p.name"));
        // JOIN skips the empty item, which gives "a,b" rather than "a,,b".
        assertEquals("a,b", text("{'type':'JOIN','joinText':',','textList':{'type':'STATIC','items':['a','','b']}}"));
        assertEquals("fallback", text("{'type':'DEFAULT','text':'$missing','defaultText':'fallback'}"));
        // With format "#,##0.00", 1234.5 becomes "1,234.50" and the symbol goes in front; a
        // negative value puts the minus sign before the symbol.
        assertEquals("£1,234.50", text("{'type':'LOCALIZE','dataType':'CURRENCY','text':'1234.5','format':'#,##0.00','symbol':'£'}"));
        assertEquals("-£1,234.50", text("{'type':'LOCALIZE','dataType':'CURRENCY','text':'-1234.5','format':'#,##0.00','symbol':'£'}"));
        // Offset 2 skips 1 and 2 and leaves 3, 4 and 5, so COUNT is 3; adding limit 2 below keeps
        // only 3 and 4.
        assertEquals("3", text("{'type':'COUNT','objectList':{'type':'SUBSET','objectList':'$n','offset':2}}"));
        assertEquals(Arrays.asList(3, 4), objects("{'type':'SUBSET','objectList':'$n','offset':2,'limit':2}"));
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), objects("{'type':'REVERSE','objectList':'$n'}"));
        // FIRST and LAST each give one element, and JOIN keeps their order, which gives [1, 5].
        assertEquals(Arrays.asList(1, 5), objects("{'type':'JOIN','objectLists':[{'type':'FIRST','objectList':'$n'},{'type':'LAST','objectList':'$n'}]}"));
        // SORT binds each element to x, reads "$x" as a NUMBER and sorts in ascending order, which
        // undoes the REVERSE.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), objects("{'type':'SORT','asVariable':'x','dataType':'NUMBER','text':'$x','objectList':{'type':'REVERSE','objectList':'$n'}}"));
    }

    @Test
    public void sequencesCallBackOnceWhenEmptyOrWithAStepThatBuildsNothing() throws Exception {
        // Three sequences are tried: an empty actions list, no actions key at all, and an IF whose
        // condition is false followed by a LOG. Each must call back exactly once.
        for (String s : new String[] {"{'type':'SEQUENCE','actions':[]}", "{'type':'SEQUENCE'}",
                "{'type':'SEQUENCE','actions':[{'type':'IF','condition':{'type':'FALSE'},'then':{'type':'LOG','text':'x'}},{'type':'LOG','text':'y'}]}"}) {
            final int[] calls = {0};
            // calls is a one-item array so that the lambda can increment it.
            new BBAction(json(s)).getInstance(env).execute((e, p) -> calls[0]++);
            assertEquals(s, 1, calls[0]);
        }
    }

    @Test
    public void anEventHandlerSeesTheEventVariables() throws Exception {
        // The event's map entries are visible as variables inside the handler, so $amount reads
        // "5"; VARIABLE stores it in seen, which is still set after the event ends.
        env.addEventHandlers(json("[{'event':'tapped','action':{'type':'VARIABLE','asVariable':'seen','setText':'$amount'}}]"));
        env.performEvent("tapped", Collections.<String, Object>singletonMap("amount", "5"), null);
        assertEquals("5", text("$seen"));
    }

    @Test
    public void anIfItemIsEvaluatedAgainOnEachResolve() throws Exception {
        // The BBText is built once, and each getInstance evaluates the IF again, so changing v
        // from "a" to "b" switches the result from "yes" to "no".
        BBText t = new BBText(json("{'type':'IF','condition':{'type':'EQ','lhsText':'$v','rhsText':'a'},'then':'yes','else':'no'}"));
        env.putVariable("v", "a");
        assertEquals("yes", t.getInstance(env).getString());
        env.putVariable("v", "b");
        assertEquals("no", t.getInstance(env).getString());
    }

    /** A bean, read through its getter by EXTRACT paths. */
    public static class Person {
        private String name;

        public Person(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
