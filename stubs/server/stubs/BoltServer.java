/*
 * Stand-in of the Bolt payments API (an outside server) for the tests and the start command.
 * It answers HTTPS on https://localhost:443/api/v1/... every request of com.lanmeza.boltapi.api.request,
 * with the key and certificate (CN=localhost) in stubs/data/bolt/bolt-server.p12; clients trust it through
 * stubs/data/bolt/truststore.p12 (-Djavax.net.ssl.trustStore). Its channel, API key, seeded accounts, addresses,
 * tax types, BML forms and BML app ("default") are the files in stubs/data/bolt/; all else (sessions, accounts,
 * contracts, payment methods, tax claims, asset versions) is kept in memory. It takes no payment: a submitted
 * contract always comes back unpaid. Start: stubs.BoltServer.start() (idempotent; a taken port means another copy runs).
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One instance holds all state, and handle runs every routed call under that instance's lock; the
 * /pay/auth/ page is served before the Authorization check and locks only to read its transaction.
 * start keeps the instance in running even when the port is taken, but only a copy that is serving
 * puts its publish method in the system properties, where publishAsset called from another class
 * loader's copy finds it. route tries the path patterns in order and answers 404 when no branch
 * returns; a BoltError sets the HTTP status and code, and any other exception gives a 400.
 * Contract steps must arrive in the order of the channel's agreementSteps before submit records an
 * unpaid transaction.
 */
public final class BoltServer {

    public static final int PORT = 443;
    public static final String DATA_DIR = System.getProperty("bolt.data", "stubs/data/bolt");
    static final int ERROR_BAD_REQUEST = 1000;
    static final int ERROR_NOT_FOUND = 1004;
    static final int ERROR_BAD_CREDENTIALS = 1104;

    /** JVM-wide key of the serving copy's publisher: each Robolectric sandbox loads its own copy of this class. */
    private static final String PUBLISHER = "stubs.BoltServer.publisher";

    private static BoltServer running;

    private final ObjectMapper json = new ObjectMapper();
    private final File dataDir;
    private final Map<String, Object> channel;
    private final String channelSecret;
    private final String authorization;
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> contracts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> paymentMethods = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> transactions = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> taxClaims = new LinkedHashMap<>();
    private final Map<String, String> assetsContent = new LinkedHashMap<>();
    private int assetsVersion = 1;
    private int nextId = 100;

    /** Starts the stand-in once per process; when the port is taken another copy is assumed to run. */
    public static synchronized void start() throws Exception {
        if (running != null) return;
        BoltServer s = new BoltServer(new File(DATA_DIR));
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            running = s;
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
        StandIn.serve(server, s::handle, "bolt-stand-in");
        running = s;
        System.getProperties().put(PUBLISHER, (BiConsumer<String, String>) s::publish);
    }

    /** Publishes a new content for a channel asset, which makes a new assets version (as the channel's owner would). */
    @SuppressWarnings("unchecked")
    public static void publishAsset(String name, String content) {
        BiConsumer<String, String> publisher = (BiConsumer<String, String>) System.getProperties().get(PUBLISHER);
        if (publisher == null) throw new IllegalStateException("The Bolt stand-in does not run in this process");
        publisher.accept(name, content);
    }

    private synchronized void publish(String name, String content) {
        assetsContent.put(name, content);
        assetsVersion++;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Bolt stand-in on https://localhost:" + PORT + "/api/v1/");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private BoltServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        channel = readJson("channel.json");
        channelSecret = md5Hex(channel.get("channelKey") + "" + channel.get("boltOnSecretKey"));
        authorization = "Basic " + Base64.getEncoder().encodeToString((channel.get("apiKey") + ":").getBytes(StandardCharsets.UTF_8));
        for (Map<String, Object> a : (List<Map<String, Object>>) channel.get("accounts")) {
            Map<String, Object> acc = new LinkedHashMap<>(a);
            acc.put("type", "REGISTERED");
            acc.put("linked", new ArrayList<String>());
            acc.put("whenCreated", System.currentTimeMillis());
            accounts.put((String) acc.get("key"), acc);
        }
        for (Map.Entry<String, Object> e : ((Map<String, Object>) channel.get("assets")).entrySet()) {
            assetsContent.put(e.getKey(), new String(Files.readAllBytes(new File(dataDir, (String) e.getValue()).toPath()), StandardCharsets.UTF_8));
        }
    }

    private SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "bolt-server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        // The first TLS provider: Conscrypt under Robolectric (the JDK's own fails there), SunJSSE elsewhere.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- HTTP

    /** A reply that is not a success: the Bolt error shape. */
    static final class BoltError extends Exception {
        final int http;
        final int code;

        BoltError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int http = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, Object> body = raw.length == 0 ? new LinkedHashMap<>() : json.readValue(raw, Map.class);
            if (path.startsWith("/pay/auth/")) {
                authPage(ex, path.substring("/pay/auth/".length()));
                return;
            }
            if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                throw new BoltError(401, ERROR_BAD_CREDENTIALS, "Bad API credentials");
            }
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query, body == null ? new LinkedHashMap<>() : body);
            }
        } catch (BoltError e) {
            http = e.http;
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            http = 400;
            reply = error(ERROR_BAD_REQUEST, String.valueOf(e));
        }
        byte[] out = json.writeValueAsBytes(reply);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "ERROR");
        m.put("errorCode", code);
        m.put("errorMessages", Collections.singletonList(message));
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "OK");
        return m;
    }

    private static final Pattern CHANNEL = Pattern.compile("/api/v1/channel/key/([^/]+)/(authenticate|assets|contract)");
    private static final Pattern ACCOUNT = Pattern.compile("/api/v1/account/(?:id/([^/]+)|detail)(/edit|/verify|/linkAccounts|/legalentity/id/([^/]+)/taxtype/id/([^/]+)/claim)?");
    private static final Pattern CONTRACT = Pattern.compile("/api/v1/contract/id/([^/]+)(/submit|/cancel|/paymentmethod/edit|/taxtype/id/([^/]+)/(include|exclude))?");
    private static final Pattern CLAIM_FORM = Pattern.compile("/api/v1/legalentity/id/([^/]+)/taxtype/id/([^/]+)/claim");
    private static final Pattern OBJECT_ACTION = Pattern.compile("/api/v1/(paymentmethod|taxclaim)/id/([^/]+)/(delete|cancel)");

    private Object route(String method, String path, Map<String, String> q, Map<String, Object> body) throws Exception {
        boolean post = "POST".equals(method);
        Matcher m;
        if ((m = CHANNEL.matcher(path)).matches()) {
            if (!channelSecret.equals(m.group(1))) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown channel");
            switch (m.group(2)) {
                case "authenticate": return post ? postAuthenticate(body) : getAuthenticate();
                case "assets": if (!post) return getAssets(q); break;
                default: if (post) return postContract(q); break;
            }
        } else if ((m = ACCOUNT.matcher(path)).matches()) {
            Map<String, Object> acc = accountFor(q.get("accountSessionKey"), m.group(1));
            String action = m.group(2) == null ? "" : m.group(2);
            if (action.isEmpty() && !post) return accountDetail(acc);
            if (action.equals("/edit")) return post ? postAccountEdit(acc, body) : getAccountEdit(acc);
            if (action.equals("/verify") && post) return postAccountVerify(acc, body);
            if (action.equals("/linkAccounts") && post) return postAccountLink(acc, body);
            if (m.group(3) != null && post) return postTaxClaim(acc, m.group(3), m.group(4), body);
        } else if (path.equals("/api/v1/address") && !post) {
            return getAddress(q.get("country"), q.get("lookup"));
        } else if ((m = CONTRACT.matcher(path)).matches()) {
            Map<String, Object> c = contracts.get(m.group(1));
            if (c == null) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown contract " + m.group(1));
            String action = m.group(2) == null ? "" : m.group(2);
            if (action.isEmpty()) {
                if (!post) {
                    if (!channelSecret.equals(q.get("channelKey"))) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown channel");
                    return getContract(c);
                }
                return postContractStep(c, body);
            }
            if (action.equals("/submit") && post) return postContractSubmit(c, q);
            if (action.equals("/cancel") && post) return setStatus(c, "CANCELLED");
            if (action.equals("/paymentmethod/edit")) return post ? postContractPaymentMethod(c, body) : getContractPaymentMethods(c);
            if (m.group(3) != null && post) return postContractTaxType(c, m.group(3), "include".equals(m.group(4)));
        } else if ((m = CLAIM_FORM.matcher(path)).matches() && !post) {
            taxType(m.group(2));
            Map<String, Object> r = ok();
            r.put("claimSettings", form("claim"));
            r.put("claimValues", new LinkedHashMap<>());
            return r;
        } else if ((m = OBJECT_ACTION.matcher(path)).matches() && post) {
            Map<String, Object> o = ("paymentmethod".equals(m.group(1)) ? paymentMethods : taxClaims).get(m.group(2));
            if (o == null) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown " + m.group(1) + " " + m.group(2));
            return setStatus(o, "delete".equals(m.group(3)) ? "DELETED" : "CANCELLED");
        }
        throw new BoltError(404, ERROR_NOT_FOUND, "No such request: " + method + " " + path);
    }

    // ---------------------------------------------------------------- channel

    private Map<String, Object> getAuthenticate() throws IOException {
        Map<String, Object> r = ok();
        for (String f : new String[] {"login", "registration", "anonymous"}) {
            r.put(f + "Settings", form(f));
            r.put(f + "Values", new LinkedHashMap<>());
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postAuthenticate(Map<String, Object> body) throws BoltError {
        Map<String, Object> login = (Map<String, Object>) body.get("loginValues");
        Map<String, Object> registration = (Map<String, Object>) body.get("registrationValues");
        Map<String, Object> anonymous = (Map<String, Object>) body.get("anonymousValues");
        Map<String, Object> acc;
        if (login != null) {
            acc = accountByEmail(value(login, "email"));
            if (acc == null || !String.valueOf(acc.get("password")).equals(value(login, "password"))) {
                throw new BoltError(401, ERROR_BAD_CREDENTIALS, "Wrong email or password");
            }
        } else if (registration != null) {
            String email = required(registration, "email");
            if (accountByEmail(email) != null) throw new BoltError(409, ERROR_BAD_REQUEST, "An account with this email exists");
            acc = newAccount("REGISTERED", email);
            acc.put("password", required(registration, "password"));
            for (String f : new String[] {"title", "firstName", "lastName"}) acc.put(f, value(registration, f));
        } else if (anonymous != null) {
            acc = newAccount("ANONYMOUS", required(anonymous, "email"));
        } else {
            throw new BoltError(400, ERROR_BAD_REQUEST, "No login, registration or anonymous values");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, (String) acc.get("key"));
        Map<String, Object> r = ok();
        r.put("accountSessionKey", session);
        r.put("account", account(acc));
        return r;
    }

    private Map<String, Object> getAssets(Map<String, String> q) {
        String version = String.valueOf(assetsVersion);
        Map<String, Object> r = ok();
        r.put("brandingIdentifier", identifier("branding-" + channel.get("channelKey"), (String) channel.get("name")));
        r.put("objectVersion", version);
        List<Map<String, Object>> assets = new ArrayList<>();
        for (String name : assetsContent.keySet()) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("type", "BML");
            a.put("attachmentKey", name);
            a.put("mimeType", "application/json");
            a.put("languageIsoCode", q.get("language"));
            a.put("status", "ACTIVE");
            assets.add(a);
        }
        r.put("assets", assets);
        // Content only for a client that holds another version (or none), and asks for it.
        if (!version.equals(q.get("sinceChange")) && !"false".equalsIgnoreCase(q.get("includeContent"))) {
            r.put("assetsContent", new LinkedHashMap<>(assetsContent));
        }
        r.put("onlineChannelIdentifier", identifier((String) channel.get("channelKey"), (String) channel.get("name")));
        r.put("onlineChannelPaymentUrl", channel.get("onlineChannelPaymentUrl"));
        return r;
    }

    // ---------------------------------------------------------------- accounts

    @SuppressWarnings("unchecked")
    private Map<String, Object> accountDetail(Map<String, Object> acc) {
        String key = (String) acc.get("key");
        Map<String, Object> r = ok();
        r.put("account", account(acc));
        r.put("paymentContracts", paged(filter(contracts, key, true)));
        r.put("paymentTransactions", paged(filter(transactions, key, false)));
        r.put("paymentMethods", paged(filter(paymentMethods, key, false)));
        List<Object> linked = new ArrayList<>();
        for (String k : (List<String>) acc.get("linked")) linked.add(account(accounts.get(k)));
        r.put("linkedAccounts", paged(linked));
        r.put("taxClaims", filter(taxClaims, key, false));
        r.put("claimableTaxes", claimableTaxes(key));
        List<Object> candidates = new ArrayList<>();
        for (Map<String, Object> other : accounts.values()) {
            if (other != acc && !((List<String>) acc.get("linked")).contains(other.get("key"))
                    && other.get("lastName") != null && other.get("lastName").equals(acc.get("lastName"))
                    && String.valueOf(other.get("firstName")).equals(String.valueOf(acc.get("firstName")))) {
                candidates.add(linkCandidate(other, "NAME", other.get("firstName") + " " + other.get("lastName")));
            }
        }
        r.put("linkCandidates", candidates);
        return r;
    }

    private Map<String, Object> getAccountEdit(Map<String, Object> acc) throws IOException {
        Map<String, Object> r = ok();
        r.put("account", account(acc));
        r.put("accountSettings", form("account"));
        Map<String, Object> values = new LinkedHashMap<>();
        for (String f : new String[] {"firstName", "lastName", "email"}) values.put(f, acc.get(f));
        if (acc.get("address") != null) values.put("address", acc.get("address"));
        r.put("accountValues", values);
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postAccountEdit(Map<String, Object> acc, Map<String, Object> body) throws BoltError {
        Map<String, Object> values = (Map<String, Object>) body.get("accountValues");
        if (values == null) throw new BoltError(400, ERROR_BAD_REQUEST, "No account values");
        for (String f : new String[] {"title", "firstName", "lastName", "email"}) {
            String v = value(values, f);
            if (v != null) acc.put(f, v);
        }
        if (values.get("address") instanceof Map) acc.put("address", values.get("address"));
        return ok();
    }

    private Map<String, Object> postAccountVerify(Map<String, Object> acc, Map<String, Object> body) throws BoltError {
        String type = (String) body.get("type");
        String value = (String) body.get("value");
        if (!"EMAIL".equalsIgnoreCase(String.valueOf(type)) || value == null) throw new BoltError(400, ERROR_BAD_REQUEST, "Only an EMAIL can be verified");
        List<Object> candidates = new ArrayList<>();
        for (Map<String, Object> other : accounts.values()) {
            if (other != acc && value.equalsIgnoreCase(String.valueOf(other.get("email")))) candidates.add(linkCandidate(other, "EMAIL", value));
        }
        Map<String, Object> r = ok();
        r.put("linkCandidates", candidates);
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postAccountLink(Map<String, Object> acc, Map<String, Object> body) throws BoltError {
        List<String> ids = (List<String>) body.get("accountIds");
        if (ids == null || ids.isEmpty()) throw new BoltError(400, ERROR_BAD_REQUEST, "No accounts to link");
        for (String id : ids) {
            if (!accounts.containsKey(id) || id.equals(acc.get("key"))) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown account " + id);
        }
        List<String> linked = (List<String>) acc.get("linked");
        for (String id : ids) if (!linked.contains(id)) linked.add(id);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getAddress(String country, String lookup) throws BoltError {
        if (country == null || lookup == null || lookup.trim().isEmpty()) throw new BoltError(400, ERROR_BAD_REQUEST, "Country and lookup are needed");
        String l = lookup.replace(" ", "").toUpperCase();
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> a : (List<Map<String, Object>>) channel.get("addresses")) {
            String postcode = String.valueOf(a.get("postcode")).replace(" ", "").toUpperCase();
            if (country.equalsIgnoreCase((String) a.get("country"))
                    && (postcode.startsWith(l) || String.valueOf(a.get("name")).toUpperCase().contains(lookup.trim().toUpperCase()))) {
                Map<String, Object> res = new LinkedHashMap<>();
                for (String f : new String[] {"name", "line1", "line2", "line3", "line4", "line5"}) res.put(f, a.get(f));
                results.add(res);
            }
        }
        Map<String, Object> r = ok();
        r.put("results", results);
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postTaxClaim(Map<String, Object> acc, String legalEntity, String taxTypeKey, Map<String, Object> body) throws BoltError {
        Map<String, Object> tt = taxType(taxTypeKey);
        if (!legalEntity.equals(((Map<String, Object>) channel.get("legalEntity")).get("key"))) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown legal entity");
        Map<String, Object> values = (Map<String, Object>) body.get("claimValues");
        if (values == null || !"true".equalsIgnoreCase(value(values, "taxpayer"))) throw new BoltError(400, ERROR_BAD_REQUEST, "The claim is not confirmed");
        Map<String, Object> claim = new LinkedHashMap<>();
        String key = "tc-" + nextId++;
        claim.put("identifier", identifier(key, null));
        claim.put("accountIdentifier", identifier((String) acc.get("key"), null));
        claim.put("legalEntityIdentifier", channel.get("legalEntity"));
        claim.put("taxTypeIdentifier", identifier((String) tt.get("key"), (String) tt.get("name")));
        claim.put("whenClaimed", System.currentTimeMillis());
        claim.put("status", "ACTIVE");
        taxClaims.put(key, claim);
        return ok();
    }

    // ---------------------------------------------------------------- contracts

    @SuppressWarnings("unchecked")
    private Map<String, Object> postContract(Map<String, String> q) throws BoltError {
        Map<String, Object> acc = accountFor(q.get("accountSessionKey"), null);
        String key = "ct-" + nextId++;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("identifier", identifier(key, null));
        c.put("altKey", "SM" + (100000 + nextId));
        c.put("status", "DRAFT");
        c.put("type", "DONATION");
        c.put("accountIdentifier", identifier((String) acc.get("key"), null));
        c.put("channelIdentifier", identifier((String) channel.get("channelKey"), (String) channel.get("name")));
        c.put("legalEntityIdentifier", channel.get("legalEntity"));
        c.put("currency", channel.get("currency"));
        c.put("goodsDescription", channel.get("goodsDescription"));
        c.put("totalPaid", BigDecimal.ZERO);
        c.put("whenCreated", System.currentTimeMillis());
        c.put("objectVersion", 1);
        c.put("steps", new ArrayList<Map<String, Object>>());
        c.put("taxTypes", new LinkedHashSet<String>());
        contracts.put(key, c);
        return contractReply(c);
    }

    private Map<String, Object> contractReply(Map<String, Object> c) {
        Map<String, Object> r = ok();
        r.put("contractKey", key(c));
        r.put("contractAltKey", c.get("altKey"));
        r.put("contractStatus", c.get("status"));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getContract(Map<String, Object> c) throws IOException {
        Map<String, Object> r = ok();
        r.put("contract", contract(c));
        List<Map<String, Object>> done = (List<Map<String, Object>>) c.get("steps");
        List<Map<String, Object>> steps = (List<Map<String, Object>>) channel.get("agreementSteps");
        Map<String, Object> agreement = new LinkedHashMap<>();
        agreement.put("identifier", identifier("ag-" + key(c), null));
        agreement.put("accountIdentifier", c.get("accountIdentifier"));
        agreement.put("paymentMethodIdentifier", c.get("paymentMethodIdentifier"));
        if (done.size() < steps.size()) {
            Map<String, Object> next = steps.get(done.size());
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("stepId", next.get("stepId"));
            step.put("stepType", next.get("stepType"));
            step.put("stepSettings", form((String) next.get("form")));
            step.put("stepValues", new LinkedHashMap<>());
            agreement.put("currentStep", step);
        }
        agreement.put("submittedSteps", done);
        agreement.put("readyToSubmit", done.size() == steps.size() ? "TRUE" : "FALSE");
        r.put("agreement", agreement);
        r.put("paymentTransactions", paged(filter(transactions, key(c), false, "paymentContractIdentifier")));
        r.put("claimableTaxes", claimableTaxes((String) ((Map<String, Object>) c.get("accountIdentifier")).get("key")));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postContractStep(Map<String, Object> c, Map<String, Object> body) throws BoltError {
        requireSessionFor(c, (String) body.get("accountSessionKey"));
        if (!"DRAFT".equals(c.get("status"))) throw new BoltError(409, ERROR_BAD_REQUEST, "The contract is " + c.get("status"));
        List<Map<String, Object>> done = (List<Map<String, Object>>) c.get("steps");
        List<Map<String, Object>> steps = (List<Map<String, Object>>) channel.get("agreementSteps");
        if (done.size() >= steps.size()) throw new BoltError(409, ERROR_BAD_REQUEST, "All steps are done");
        Map<String, Object> expected = steps.get(done.size());
        if (!expected.get("stepId").equals(body.get("stepId")) || !expected.get("stepType").equals(body.get("stepType"))) {
            throw new BoltError(400, ERROR_BAD_REQUEST, "The next step is " + expected.get("stepId"));
        }
        Map<String, Object> values = (Map<String, Object>) body.get("agreementValues");
        if (values == null) throw new BoltError(400, ERROR_BAD_REQUEST, "No agreement values");
        if ("AMOUNT".equals(expected.get("stepType"))) {
            BigDecimal amount;
            try {
                amount = new BigDecimal(required(values, "amount"));
            } catch (NumberFormatException e) {
                throw new BoltError(400, ERROR_BAD_REQUEST, "The amount is not a number");
            }
            if (amount.signum() <= 0) throw new BoltError(400, ERROR_BAD_REQUEST, "The amount must be above zero");
            c.put("fixedAmount", amount);
            String frequency = value(values, "frequency");
            c.put("paymentFrequency", frequency == null ? "ONCE" : frequency);
        } else {
            String number = required(values, "cardNumber").replace(" ", "");
            String pmKey = "pm-" + nextId++;
            Map<String, Object> pm = new LinkedHashMap<>();
            pm.put("identifier", identifier(pmKey, null));
            pm.put("accountIdentifier", c.get("accountIdentifier"));
            pm.put("cardType", number.startsWith("4") ? "VISA" : "OTHER");
            pm.put("cardTypeName", number.startsWith("4") ? "Visa" : "Card");
            pm.put("ending", number.length() > 4 ? number.substring(number.length() - 4) : number);
            pm.put("status", "ACTIVE");
            pm.put("whenCreated", System.currentTimeMillis());
            paymentMethods.put(pmKey, pm);
            c.put("paymentMethodIdentifier", identifier(pmKey, null));
        }
        Map<String, Object> submitted = new LinkedHashMap<>();
        submitted.put("stepId", expected.get("stepId"));
        submitted.put("stepType", expected.get("stepType"));
        submitted.put("stepValues", values);
        done.add(submitted);
        c.put("objectVersion", (Integer) c.get("objectVersion") + 1);
        return contractReply(c);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postContractSubmit(Map<String, Object> c, Map<String, String> q) throws BoltError {
        if (!"DRAFT".equals(c.get("status"))) throw new BoltError(409, ERROR_BAD_REQUEST, "The contract is " + c.get("status"));
        if (((List<?>) c.get("steps")).size() < ((List<?>) channel.get("agreementSteps")).size()) {
            throw new BoltError(409, ERROR_BAD_REQUEST, "The agreement is not complete");
        }
        // A stand-in of a billing service: nothing is charged, the payment stays unpaid.
        String txKey = "tx-" + nextId++;
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("identifier", identifier(txKey, null));
        tx.put("accountIdentifier", c.get("accountIdentifier"));
        tx.put("paymentContractIdentifier", c.get("identifier"));
        tx.put("paymentMethodIdentifier", c.get("paymentMethodIdentifier"));
        tx.put("status", "UNPAID");
        tx.put("statusName", "Unpaid");
        tx.put("transactionType", "CHARGE");
        tx.put("currency", c.get("currency"));
        tx.put("amount", c.get("fixedAmount"));
        tx.put("totalPaid", BigDecimal.ZERO);
        tx.put("whenCreated", System.currentTimeMillis());
        transactions.put(txKey, tx);
        c.put("status", "UNPAID");
        c.put("lastTransaction", tx);
        Map<String, Object> r = ok();
        r.put("contractKey", key(c));
        r.put("chargeKey", "ch-" + txKey);
        r.put("transactionKey", txKey);
        r.put("receiptKey", null);
        r.put("transactionStatus", "UNPAID");
        tx.put("authCancelUrl", q.get("authCancelUrl"));
        r.put("authUrl", "https://localhost/pay/auth/" + txKey);
        return r;
    }

    /** The payer's authorisation page of a submitted payment: it takes nothing and leads back to the cancel URL. */
    private void authPage(HttpExchange ex, String txKey) throws IOException {
        Map<String, Object> tx;
        synchronized (this) {
            tx = transactions.get(txKey);
        }
        String back = tx == null ? null : (String) tx.get("authCancelUrl");
        String html = "<html><body><p>" + (tx == null ? "Unknown payment" : "Payment " + txKey + " was not taken: "
                + tx.get("statusName")) + "</p>" + (back == null || back.isEmpty() ? "" : "<a href=\"" + back.replace("\"", "&quot;") + "\">Back</a>")
                + "</body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(tx == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getContractPaymentMethods(Map<String, Object> c) {
        Map<String, Object> r = ok();
        r.put("contract", contract(c));
        r.put("paymentMethods", paged(filter(paymentMethods, (String) ((Map<String, Object>) c.get("accountIdentifier")).get("key"), false)));
        return r;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postContractPaymentMethod(Map<String, Object> c, Map<String, Object> body) throws BoltError {
        Map<String, Object> pm = paymentMethods.get(String.valueOf(body.get("paymentMethodKey")));
        if (pm == null || !"ACTIVE".equals(pm.get("status"))
                || !key((Map<String, Object>) pm.get("accountIdentifier")).equals(key((Map<String, Object>) c.get("accountIdentifier")))) {
            throw new BoltError(404, ERROR_NOT_FOUND, "Unknown payment method " + body.get("paymentMethodKey"));
        }
        c.put("paymentMethodIdentifier", pm.get("identifier"));
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postContractTaxType(Map<String, Object> c, String taxTypeKey, boolean include) throws BoltError {
        taxType(taxTypeKey);
        Set<String> set = (Set<String>) c.get("taxTypes");
        if (include) set.add(taxTypeKey); else set.remove(taxTypeKey);
        return ok();
    }

    private Map<String, Object> setStatus(Map<String, Object> o, String status) {
        o.put("status", status);
        return ok();
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> accountFor(String session, String accountKey) throws BoltError {
        String key = session == null ? null : sessions.get(session);
        if (key == null) throw new BoltError(401, ERROR_BAD_CREDENTIALS, "Not logged in");
        Map<String, Object> acc = accounts.get(key);
        if (accountKey != null && !accountKey.equals(key)) {
            @SuppressWarnings("unchecked") List<String> linked = (List<String>) acc.get("linked");
            if (!linked.contains(accountKey)) throw new BoltError(404, ERROR_NOT_FOUND, "Unknown account " + accountKey);
            acc = accounts.get(accountKey);
        }
        return acc;
    }

    @SuppressWarnings("unchecked")
    private void requireSessionFor(Map<String, Object> c, String session) throws BoltError {
        Map<String, Object> acc = accountFor(session, null);
        if (!acc.get("key").equals(key((Map<String, Object>) c.get("accountIdentifier")))) {
            throw new BoltError(401, ERROR_BAD_CREDENTIALS, "Not the contract's account");
        }
    }

    private Map<String, Object> accountByEmail(String email) {
        for (Map<String, Object> a : accounts.values()) {
            if ("REGISTERED".equals(a.get("type")) && email != null && email.equalsIgnoreCase(String.valueOf(a.get("email")))) return a;
        }
        return null;
    }

    private Map<String, Object> newAccount(String type, String email) {
        Map<String, Object> acc = new LinkedHashMap<>();
        acc.put("key", "acc-" + nextId++);
        acc.put("type", type);
        acc.put("email", email);
        acc.put("linked", new ArrayList<String>());
        acc.put("whenCreated", System.currentTimeMillis());
        accounts.put((String) acc.get("key"), acc);
        return acc;
    }

    /** The account as the API shows it (BAAccount). */
    private static Map<String, Object> account(Map<String, Object> acc) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("identifier", identifier((String) acc.get("key"), null));
        a.put("type", acc.get("type"));
        a.put("status", "ACTIVE");
        for (String f : new String[] {"title", "firstName", "lastName", "email", "whenCreated"}) a.put(f, acc.get(f));
        return a;
    }

    /** The contract as the API shows it (BAPaymentContract). */
    private static Map<String, Object> contract(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        out.remove("steps");
        out.remove("taxTypes");
        out.remove("altKey");
        out.put("contactAltKey", c.get("altKey"));
        return out;
    }

    private static Map<String, Object> linkCandidate(Map<String, Object> other, String type, String value) {
        Map<String, Object> lc = new LinkedHashMap<>();
        lc.put("accountIdentifier", identifier((String) other.get("key"), null));
        lc.put("type", type);
        lc.put("value", value);
        return lc;
    }

    @SuppressWarnings("unchecked")
    private List<Object> claimableTaxes(String accountKey) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> tt : (List<Map<String, Object>>) channel.get("taxTypes")) {
            Map<String, Object> ct = new LinkedHashMap<>();
            ct.put("taxTypeIdentifier", identifier((String) tt.get("key"), (String) tt.get("name")));
            ct.put("legalEntityIdentifier", channel.get("legalEntity"));
            out.add(ct);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> taxType(String key) throws BoltError {
        for (Map<String, Object> tt : (List<Map<String, Object>>) channel.get("taxTypes")) {
            if (tt.get("key").equals(key)) return tt;
        }
        throw new BoltError(404, ERROR_NOT_FOUND, "Unknown tax type " + key);
    }

    private List<Object> filter(Map<String, Map<String, Object>> all, String accountKey, boolean withDrafts) {
        return filter(all, accountKey, withDrafts, "accountIdentifier");
    }

    @SuppressWarnings("unchecked")
    private List<Object> filter(Map<String, Map<String, Object>> all, String key, boolean contracts, String field) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : all.values()) {
            if (key.equals(key((Map<String, Object>) o.get(field))) && !"DELETED".equals(o.get("status"))) {
                out.add(contracts ? contract(o) : o);
            }
        }
        return out;
    }

    /** A first page of up to 20 items (BAPagedList). */
    private static Map<String, Object> paged(List<Object> all) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("items", all.subList(0, Math.min(20, all.size())));
        p.put("offset", 0);
        p.put("limit", 20);
        p.put("total", all.size());
        return p;
    }

    private static String key(Map<String, Object> identifierOrObject) {
        if (identifierOrObject == null) return "";
        Object id = identifierOrObject.get("identifier");
        @SuppressWarnings("unchecked") Map<String, Object> m = id instanceof Map ? (Map<String, Object>) id : identifierOrObject;
        return String.valueOf(m.get("key"));
    }

    private static Map<String, Object> identifier(String key, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        if (name != null) m.put("name", name);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> form(String name) throws IOException {
        return readJson((String) ((Map<String, Object>) channel.get("forms")).get(name));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readJson(String file) throws IOException {
        return json.readValue(new File(dataDir, file), LinkedHashMap.class);
    }

    /** A BML value by field id, also under a dotted (namespaced) id such as "login.email". */
    private static String value(Map<String, Object> values, String id) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null && (e.getKey().equals(id) || e.getKey().endsWith("." + id))) return String.valueOf(e.getValue());
        }
        return null;
    }

    private static String required(Map<String, Object> values, String id) throws BoltError {
        String v = value(values, id);
        if (v == null || v.trim().isEmpty()) throw new BoltError(400, ERROR_BAD_REQUEST, "Missing " + id);
        return v.trim();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            q.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    static String md5Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
