/*
 * Feeds PromoCodeValidator.onResult an HTTP status and a JSON body, then reads the result field it
 * sets. It checks how server status codes map to outcomes, and that a success only counts when
 * code, nonce and signature match the validator's own. One validator for code "ABC" serves every
 * call in a test, so each answer overwrites the previous result.
 */
package com.pellevex.bearingcompass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ManagedDialogShadow.class, qualifiers = "w640dp-h360dp-land")
public class PromoCodeValidatorTest {
    /**
     * The code given here is the one the response's c field has to echo.
     */
    private final PromoCodeValidator validator = new PromoCodeValidator(RuntimeEnvironment.getApplication(), "ABC");

    private int answer(int status, String body) {
        validator.onResult(status, body);
        return validator.result;
    }

    /**
     * Builds the body the validator parses: s is the server status, c the code, r the nonce and h
     * the signature. Arguments are not escaped, so they must not contain quotes.
     */
    private static String json(int s, String code, String nonce, String sig) {
        return "{\"s\":" + s + ",\"c\":\"" + code + "\",\"r\":\"" + nonce + "\",\"h\":\"" + sig + "\"}";
    }

    /** The server's refusals map to their hints; other statuses and bad JSON have their own. */
    @Test
    public void refusalsAndFailures() {
        // A 404 gives resultInvalid even though the body says status 0.
        assertEquals(validator.resultInvalid, answer(404, json(0, "ABC", "n", "h")));
        assertEquals(validator.resultInvalid, answer(200, json(1, "ABC", "n", "h")));
        assertEquals(validator.resultExpired, answer(200, json(2, "ABC", "n", "h")));
        assertEquals(validator.resultExhausted, answer(200, json(3, "ABC", "n", "h")));
        // A body that does not parse as JSON ends in resultUnknownError.
        assertEquals(validator.resultUnknownError, answer(200, "not json"));
    }

    /** A success whose code, nonce or signature does not match is treated as a network error. */
    @Test
    public void unmatchedSuccessIsANetworkError() {
        // Sets the private nonce by reflection, as if a request had gone out with N1.
        ReflectionHelpers.setField(validator, "nonce", "N1");
        assertEquals(validator.resultNetworkError, answer(200, json(0, "XYZ", "N1", "")));
        assertEquals(validator.resultNetworkError, answer(200, json(0, "ABC", "N2", "")));
        assertEquals(validator.resultNetworkError, answer(200, json(0, "ABC", "N1", "forged")));
        // Even with matching code and nonce, an empty signature is not enough for success.
        assertEquals(validator.resultNetworkError, answer(200, json(0, "ABC", "N1", "")));
    }
}
