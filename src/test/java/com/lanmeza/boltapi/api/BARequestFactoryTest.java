/*
 * Runs BARequestFactory requests against the server that BoltServer.start() brings up. BoltStandIn
 * builds each factory from a connection string, then runs each request by its name and blocks
 * until the reply arrives. The tests cover reading the channel's login, registration and anonymous
 * forms, logging in and reading account details, and taking a contract from creation through its
 * steps to submission. They also cover a reply that is not a success and a request name that has
 * no class behind it. Each test builds its own factory. In the contract test, every call after
 * login carries the session key that login returns.
 */
package com.lanmeza.boltapi.api;

import static com.lanmeza.boltapi.api.BoltStandIn.call;
import static com.lanmeza.boltapi.api.BoltStandIn.vars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanmeza.boltapi.api.request.BAGetAccountDetailResponse;
import com.lanmeza.boltapi.api.request.BAGetAuthenticateResponse;
import com.lanmeza.boltapi.api.request.BAGetContractResponse;
import com.lanmeza.boltapi.api.request.BAPostAuthenticateResponse;
import com.lanmeza.boltapi.api.request.BAPostContractResponse;
import com.lanmeza.boltapi.api.request.BAPostContractSubmitResponse;
import com.mirivo.commons.bml.field.BmlField;
import com.mirivo.commons.bml.field.BmlTextField;
import com.mirivo.commons.bml.field.validation.BmlEmailValidationRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BARequestFactoryTest {

    /**
     * Posts the email and password under the channel key and returns the account session key from
     * the reply; a failed login comes out as the exception thrown by call, so tests that expect a
     * failure wrap this in try/catch.
     */
    private String login(BARequestFactory f, String email, String password) throws Exception {
        BAPostAuthenticateResponse auth = call(f, "PostAuthenticateRequest", vars("channelKey", BoltStandIn.CHANNEL,
                "loginValues", vars("email", email, "password", password)));
        assertNotNull(auth.getAccountSessionKey());
        return auth.getAccountSessionKey();
    }

    @Test
    public void authenticatesChannelAndDecodesBmlForms() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        BAGetAuthenticateResponse res = call(f, "GetAuthenticateRequest", vars("channelKey", BoltStandIn.CHANNEL));

        // Field positions come fixed from the reply: the first login field is the email text
        // field, its second validation rule is an email rule, and the sixth registration field is
        // a boolean.
        assertTrue(res.isSuccess());
        List<BmlField> login = res.getLoginSettings().getFieldSet().getSubFields();
        assertEquals("email", login.get(0).getId());
        BmlTextField email = (BmlTextField) login.get(0);
        assertTrue(email.getValidationRules().get(1) instanceof BmlEmailValidationRule);
        assertEquals(BmlField.BmlFieldType.BOOLEAN, res.getRegistrationSettings().getFieldSet().getSubFields().get(5).getType());
        assertNotNull(res.getAnonymousSettings().getFieldSet());
        // toMap must expose the login form under "loginValues", the same key that login() posts.
        assertTrue(res.toMap().containsKey("loginValues"));
    }

    @Test
    public void logsInAndReadsAccountDetails() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        String session = login(f, "jane@example.org", "secret1");

        // The session key is the only input, so the account returned is the one the email and
        // password above belong to.
        BAGetAccountDetailResponse detail = call(f, "GetAccountDetailRequest", vars("accountSessionKey", session));

        assertEquals("acc-1", detail.getAccount().getIdentifier().getKey());
        assertEquals("Jane", detail.getAccount().getFirstName());
        assertEquals(Integer.valueOf(0), detail.getLinkedAccounts().getTotal());
        assertEquals("acc-2", detail.getLinkCandidates().get(0).getAccountIdentifier().getKey());
    }

    @Test
    public void createsStepsAndSubmitsAContractThatStaysUnpaid() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        String session = login(f, "jane@example.org", "secret1");

        // A new contract starts as DRAFT, and its key is passed to every later step, read and
        // submit call.
        BAPostContractResponse created = call(f, "PostContractRequest", vars("channelKey", BoltStandIn.CHANNEL, "accountSessionKey", session));
        String key = created.getContractKey();
        assertEquals("DRAFT", created.getContractStatus());

        BAGetContractResponse contract = call(f, "GetContractRequest", vars("channelKey", BoltStandIn.CHANNEL, "contractKey", key, "accountSessionKey", session));
        // The first agreement step is "amount", which is the stepId the first
        // PostContractStepRequest posts.
        assertEquals("amount", contract.getAgreement().getCurrentStep().getStepId());
        assertEquals("GBP", contract.getContract().getCurrency().getCode());

        // The steps are posted in order, amount first and then payment method, each with its own
        // stepType and stepId; agreementValues is a nested map built by vars.
        call(f, "PostContractStepRequest", vars("accountSessionKey", session, "contractKey", key,
                "stepType", "AMOUNT", "stepId", "amount", "agreementValues", vars("amount", "12.50", "frequency", "ONCE")));
        call(f, "PostContractStepRequest", vars("accountSessionKey", session, "contractKey", key,
                "stepType", "PAYMENT_METHOD", "stepId", "payment", "agreementValues", vars("cardNumber", "4111111111111111", "expiry", "12/2030", "cvc", "123")));
        contract = call(f, "GetContractRequest", vars("channelKey", BoltStandIn.CHANNEL, "contractKey", key, "accountSessionKey", session));
        // readyToSubmit comes back as the string "TRUE", not as a boolean, once both steps are in.
        assertEquals("TRUE", contract.getAgreement().getReadyToSubmit());

        // Submitting leaves the transaction UNPAID and returns an auth URL on the same https host
        // the factory targets.
        BAPostContractSubmitResponse submitted = call(f, "PostContractSubmitRequest", vars("contractKey", key, "accountSessionKey", session));
        assertEquals("UNPAID", submitted.getTransactionStatus());
        assertTrue(submitted.getAuthUrl().startsWith("https://localhost/"));

        // Reading the contract again shows it UNPAID with nothing paid (signum 0 means the total
        // is zero), while the fixed amount keeps the 12.50 posted in the amount step.
        // BigDecimal.equals also compares scale, so the amount must come back as "12.50" and not
        // "12.5".
        contract = call(f, "GetContractRequest", vars("channelKey", BoltStandIn.CHANNEL, "contractKey", key, "accountSessionKey", session));
        assertEquals("UNPAID", contract.getContract().getStatus());
        assertEquals(0, contract.getContract().getTotalPaid().signum());
        assertEquals(new java.math.BigDecimal("12.50"), contract.getContract().getFixedAmount());
    }

    @Test
    public void aReplyThatIsNotASuccessFailsTheCall() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        try {
            // A wrong password must make call throw, with a message that starts with "Bolt API
            // error 1104".
            login(f, "jane@example.org", "wrong");
            fail("a wrong password must fail");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bolt API error 1104"));
        }
        // another API key: the stand-in answers, the reply is not a success
        BARequestFactory other = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING.replace("0123456789abcdef0123456789abcdef", "ffffffffffffffffffffffffffffffff"));
        try {
            call(other, "GetAuthenticateRequest", vars("channelKey", BoltStandIn.CHANNEL));
            fail("a wrong API key must fail");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bolt API error 1104"));
        }
    }

    @Test
    public void anErrorReplyToThePaymentMethodEditFormFailsTheCall() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        try {
            // No session key is sent and the contract key matches no contract; the error prefix
            // expected here differs from the one in the login test.
            call(f, "GetContractPaymentMethodEditRequest", vars("contractKey", "no-such-contract"));
            fail("an unknown contract must fail");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bolt API error 1004"));
        }
    }

    @Test
    public void anUnknownRequestNameIsRejected() throws Exception {
        BARequestFactory f = BoltStandIn.factory(BoltStandIn.CONNECTION_STRING);
        try {
            // createRequest is called directly rather than through call, because the failure is
            // expected when the request is created; the expected cause, ClassNotFoundException,
            // shows that request names resolve to classes.
            f.createRequest("GetNothingRequest", vars());
            fail("an unknown request must be rejected");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
