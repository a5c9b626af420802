// Stands in for the app's quiz server (https://www.braintest.example/api/), which cannot be had here:
// its state (accounts, tokens, level answers, IQ tests) and the rules of every call, kept in memory.
package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All server state and rules. Every public entry is synchronized on the store. */
final class Store {
    static final class Account {
        String id, username, password, email, age, pkg = "1";
        int level = 1, attempted, correct;
        final Map<String, Boolean> round = new HashMap<>();       // level qid -> right, current round of each level
        final Map<String, String> delivered = new HashMap<>();    // level qid -> queToken of its last delivery
    }

    static final class Test {
        String tkey, token, date, remark;
        Account owner;
        boolean scored;
        int correct, attempted, score;
        final Map<String, JsonElement> answers = new LinkedHashMap<>();   // qid -> last answer
    }

    private static final class Pending { String email, name; long expires; }

    private static final long PENDING_MS = 10 * 60 * 1000;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Bank bank;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Test> tests = new LinkedHashMap<>();
    private final List<Test> scored = new ArrayList<>();           // in the order they were scored

    Store(Bank bank) { this.bank = bank; }

    /** Answers one call; path without "/api/" and without a trailing slash. */
    synchronized JsonObject call(String path, String bearer, JsonObject b) {
        switch (path) {
            case "register": return register(b);
            case "guest": return guest(b);
            case "login": return login(b);
            case "loginWithGoogle": return loginWithGoogle(b);
            case "loginWithBday": return loginWithBday(b);
            default:
        }
        Account a = bearer == null ? null : byToken.get(bearer);
        switch (path) {
            case "getAppInfo": case "get-question": case "answer": case "get_iq_question": case "iq_answer":
            case "get_iq": case "getTestHistory": case "getAnalysis": case "paginationRank":
                if (a == null) return obj("status", "401", "err", "Unauthorized: please log in again.");
                break;
            default: return err(0, "Unknown call: " + path);
        }
        switch (path) {
            case "getAppInfo": return obj("status", "1", "pro", a.pkg);
            case "get-question": return getQuestion(a, b);
            case "answer": return answer(a, b);
            case "get_iq_question": return newTest(a);
            case "iq_answer": return iqAnswer(a, b);
            case "get_iq": return score(a, b);
            case "getTestHistory": return history(a);
            case "getAnalysis": return analysis(a, b);
            default: return rank(a, b);
        }
    }

    // ---- accounts -------------------------------------------------------------------------------

    private JsonObject register(JsonObject b) {
        String name = str(b, "uname"), pass = str(b, "pass"), age = str(b, "age");
        if (name.isEmpty() || pass.isEmpty()) return err("0", "Username and password are required.");
        if (!age.matches("\\d{1,3}")) return err("0", "Age must be a whole number.");
        if (find(name) != null) return err("0", "The username " + name + " is already taken.");
        Account a = add(name, pass, str(b, "email"), age);
        return obj("status", "1", "token", token(a), "level", String.valueOf(a.level));
    }

    private JsonObject guest(JsonObject b) {
        String name = str(b, "name"), age = str(b, "age");
        if (name.isEmpty()) return err("0", "A name is required.");
        if (!age.matches("\\d{1,3}")) return err("0", "Age must be a whole number.");
        if (find(name) != null) return err("0", "The username " + name + " is already taken.");
        Account a = add(name, null, "", age);
        return obj("status", "1", "token", token(a), "level", String.valueOf(a.level));
    }

    private JsonObject login(JsonObject b) {
        String client = str(b, "client"), pass = str(b, "pass");
        for (Account a : accounts)
            if (a.password != null && a.password.equals(pass)
                    && (a.username.equalsIgnoreCase(client) || !a.email.isEmpty() && a.email.equalsIgnoreCase(client)))
                return obj("status", "1", "token", token(a), "level", String.valueOf(a.level));
        return err("0", "Wrong username or password.");
    }

    /** The id token is read as a JWT (payload: email, name, sub); no signature is checked. */
    private JsonObject loginWithGoogle(JsonObject b) {
        JsonObject claims;
        try {
            String[] parts = str(b, "id_token").split("\\.");
            String p = parts[1].replace('+', '-').replace('/', '_').replaceAll("=+$", "");
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return err("0", "The Google sign-in token cannot be read.");
        }
        String email = str(claims, "email");
        if (email.isEmpty()) return err("0", "The Google account has no email address.");
        for (Account a : accounts)
            if (a.email.equalsIgnoreCase(email)) return obj("status", "1", "token", token(a), "level", String.valueOf(a.level));
        Pending p = new Pending();
        p.email = email;
        p.name = str(claims, "name");
        p.expires = System.currentTimeMillis() + PENDING_MS;
        String t = "signup." + randomText();
        pending.put(t, p);
        return obj("status", "2", "token", t);
    }

    private JsonObject loginWithBday(JsonObject b) {
        Pending p = pending.get(str(b, "token"));
        if (p == null || p.expires < System.currentTimeMillis()) return err("0", "The sign-in has expired; please sign in with Google again.");
        LocalDate dob;
        try {
            String[] d = str(b, "dob").split("-");
            dob = LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0]));
        } catch (RuntimeException e) {
            return err("0", "The date of birth must be given as day-month-year.");
        }
        if (dob.isAfter(LocalDate.now())) return err("0", "The date of birth is in the future.");
        pending.remove(str(b, "token"));
        String base = (p.name.isEmpty() ? p.email.replaceAll("@.*", "") : p.name).replaceAll("\\s+", "");
        String name = base;
        for (int i = 2; find(name) != null; i++) name = base + i;
        Account a = add(name, null, p.email, String.valueOf(Period.between(dob, LocalDate.now()).getYears()));
        return obj("status", "1", "token", token(a), "level", String.valueOf(a.level));
    }

    private Account add(String name, String pass, String email, String age) {
        Account a = new Account();
        a.id = String.valueOf(accounts.size() + 1);
        a.username = name;
        a.password = pass;
        a.email = email;
        a.age = age;
        accounts.add(a);
        return a;
    }

    Account find(String username) {
        for (Account a : accounts) if (a.username.equalsIgnoreCase(username)) return a;
        return null;
    }

    /** header.payload.random; both first parts Base64url without padding, as a JWT issuer writes them. */
    private String token(Account a) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String head = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = enc.encodeToString(obj("id", a.id, "username", a.username, "age", a.age).toString().getBytes(StandardCharsets.UTF_8));
        String t = head + "." + body + "." + randomText();
        byToken.put(t, a);
        return t;
    }

    // ---- levels ---------------------------------------------------------------------------------

    private JsonObject getQuestion(Account a, JsonObject b) {
        Bank.Level l = bank.level(num(b, "level"));
        if (l == null) return err(0, "There is no such level.");
        if (l.level > a.level) return err(0, "Level " + l.level + " is locked: pass level " + a.level + " first.");
        Bank.Q q = next(a, l);
        if (q == null && !passed(a, l)) {
            // A failed level starts a new round: its answers of this round are forgotten, the counts stay.
            for (Bank.Q x : l.questions) a.round.remove(x.qid);
            q = next(a, l);
        }
        if (q == null) return err(0, "No more questions available");
        String t = randomText();
        a.delivered.put(q.qid, t);
        return obj("status", 1, "time", String.valueOf(l.time), "score", levelScore(a), "attempted", a.attempted,
                "correct", a.correct, "queToken", t, "question", q.questionJson(), "options", q.optionsJson());
    }

    private Bank.Q next(Account a, Bank.Level l) {
        for (Bank.Q q : l.questions) if (!a.round.containsKey(q.qid)) return q;
        return null;
    }

    /** All questions of the level answered in this round, at least half of them right. */
    private boolean passed(Account a, Bank.Level l) {
        int right = 0;
        for (Bank.Q q : l.questions) {
            Boolean r = a.round.get(q.qid);
            if (r == null) return false;
            if (r) right++;
        }
        return right * 2 >= l.questions.size();
    }

    private JsonObject answer(Account a, JsonObject b) {
        Bank.Q q = bank.levelQuestion(str(b, "qid"));
        String t = q == null ? null : a.delivered.get(q.qid);
        if (t == null || !t.equals(str(b, "token"))) {
            // The app reads no status here, so the error also carries the unchanged counts and level.
            JsonObject e = err(0, "This answer does not match a question delivered to you.");
            e.addProperty("isCorrect", 0);
            e.addProperty("attempted", a.attempted);
            e.addProperty("correct", a.correct);
            e.addProperty("eligibility", a.level);
            return e;
        }
        boolean right = q.check(b.get("ans"));
        a.delivered.remove(q.qid);
        a.round.put(q.qid, right);
        a.attempted++;
        if (right) a.correct++;
        Bank.Level l = bank.level(bank.levelOf(q));
        if (l.level == a.level && a.level < bank.maxLevel() && passed(a, l)) a.level++;
        return obj("status", 1, "isCorrect", right ? 1 : 0, "correctAns", q.correctText(), "explaination", q.explanation,
                "attempted", a.attempted, "correct", a.correct, "score", levelScore(a),
                "url", "https://www.braintest.example/share/question/" + q.qid, "eligibility", a.level);
    }

    private static int levelScore(Account a) { return a.attempted == 0 ? 0 : iq(a.correct, a.attempted); }

    // ---- IQ tests -------------------------------------------------------------------------------

    private JsonObject newTest(Account a) {
        Test t = new Test();
        t.owner = a;
        t.tkey = "T" + (tests.size() + 1) + "-" + randomText().substring(0, 8);
        t.token = randomText();
        tests.put(t.tkey, t);
        JsonArray qs = new JsonArray();
        for (Bank.Q q : bank.iq.questions) {
            JsonObject o = q.questionJson();
            o.add("options", q.optionsJson());
            qs.add(o);
        }
        return obj("status", 1, "tkey", t.tkey, "testToken", t.token, "time", bank.iq.time, "questions", qs);
    }

    private JsonObject iqAnswer(Account a, JsonObject b) {
        Test t = null;
        for (Test x : tests.values()) if (x.owner == a && !x.scored && x.token.equals(str(b, "token"))) t = x;
        if (t == null) return err("0", "No open test of yours has this token.");
        Bank.Q q = bank.iqQuestion(str(b, "qid"));
        if (q == null) return err("0", "This question is not part of the test.");
        JsonElement ans = b.get("ans");
        t.answers.put(q.qid, ans == null ? JsonNull.INSTANCE : ans.deepCopy());
        return obj("status", "1", "qno", str(b, "qno"), "qid", q.qid);
    }

    private JsonObject score(Account a, JsonObject b) {
        Test t = tests.get(str(b, "tkey"));
        if (t == null || t.owner != a) return err(0, "There is no such test.");
        if (!t.scored) {
            int attempted = 0, correct = 0;
            for (Map.Entry<String, JsonElement> e : t.answers.entrySet()) {
                Bank.Q q = bank.iqQuestion(e.getKey());
                if (q.typed() ? !Bank.Q.text(e.getValue()).trim().isEmpty() : !Bank.Q.ids(e.getValue()).isEmpty()) attempted++;
                if (q.check(e.getValue())) correct++;
            }
            if (attempted == 0) return err(0, "No answer has been given in this test yet.");
            t.attempted = attempted;
            t.correct = correct;
            t.score = iq(correct, bank.iq.questions.size());
            t.remark = remark(t.score);
            t.date = LocalDateTime.now().format(DATE);
            t.scored = true;
            scored.add(t);
        }
        return obj("status", 1, "correct", t.correct, "attempted", t.attempted, "score", t.score, "remark", t.remark);
    }

    /** IQ figure from the share of right answers: none right 70, half 105, all 140. */
    static int iq(int right, int total) { return (int) Math.round(70 + 70.0 * right / total); }

    static String remark(int score) {
        return score >= 130 ? "Very superior" : score >= 115 ? "Above average" : score >= 85 ? "Average" : "Below average";
    }

    private JsonObject history(Account a) {
        JsonArray data = new JsonArray();
        int sum = 0, n = 0;
        for (Test t : scored) {
            if (t.owner != a) continue;
            data.add(obj("tkey", t.tkey, "date", t.date, "remark", t.remark, "score", String.valueOf(t.score)));
            sum += t.score;
            n++;
        }
        return obj("status", 1, "data", data, "avg", String.valueOf(n == 0 ? 0 : Math.round((double) sum / n)));
    }

    private JsonObject analysis(Account a, JsonObject b) {
        Test t = tests.get(str(b, "tkey"));
        if (t == null || t.owner != a || !t.scored) return err(0, "No analysis found for this test.");
        JsonArray data = new JsonArray();
        for (Bank.Q q : bank.iq.questions) {
            JsonElement given = t.answers.get(q.qid);
            boolean right = given != null && q.check(given);
            JsonObject o = q.questionJson();
            o.remove("qid");
            o.add("options", q.optionsJson());
            if (q.typed()) {
                o.addProperty("ans", q.answer.getAsString());
                // The app compares the two texts exactly, so a right answer is given in the bank's spelling.
                o.addProperty("answered", right ? q.answer.getAsString() : Bank.Q.text(given).trim());
            } else {
                o.add("ans", strings(q.rightIds()));
                o.add("answered", strings(Bank.Q.ids(given)));
            }
            o.addProperty("isCorrect", right ? 1 : 0);
            o.addProperty("exp", q.explanation);
            data.add(o);
        }
        return obj("status", 1, "correct", t.correct, "total", bank.iq.questions.size(), "score", String.valueOf(t.score),
                "date", t.date, "data", data);
    }

    // ---- leaderboard ----------------------------------------------------------------------------

    int bestIq(Account a) {
        int best = 0;
        for (Test t : scored) if (t.owner == a) best = Math.max(best, t.score);
        return best;
    }

    private JsonObject rank(Account me, JsonObject b) {
        boolean byIq = "iq-test".equals(str(b, "type"));
        Map<Account, Integer> iqs = new HashMap<>();
        for (Account a : accounts) iqs.put(a, bestIq(a));
        List<Account> order = new ArrayList<>(accounts);
        Comparator<Account> c = byIq
                ? Comparator.comparing((Account a) -> -iqs.get(a)).thenComparing(a -> -a.level)
                : Comparator.comparing((Account a) -> -a.level).thenComparing(a -> -a.correct).thenComparing(a -> -iqs.get(a));
        order.sort(c.thenComparing(a -> a.username.toLowerCase()));
        int p = Math.max(1, num(b, "p")), from = (p - 1) * 10;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(order.size(), from + 10); i++) {
            Account a = order.get(i);
            rows.add(obj("rank", String.valueOf(i + 1), "user", a.username, "level", String.valueOf(a.level), "iq", iqs.get(a)));
        }
        JsonObject me1 = obj("rank", String.valueOf(order.indexOf(me) + 1), "level", String.valueOf(me.level), "iq", iqs.get(me));
        return obj("status", 1, "rankData", rows, "userData", me1, "hasNext", order.size() > from + 10);
    }

    // ---- test hooks -----------------------------------------------------------------------------

    synchronized void setPackage(String username, String pro) { must(username).pkg = pro; }

    synchronized void setLevel(String username, int level) {
        if (level < 1 || level > bank.maxLevel()) throw new IllegalArgumentException("level " + level);
        must(username).level = level;
    }

    private Account must(String username) {
        Account a = find(username);
        if (a == null) throw new IllegalArgumentException("no account " + username);
        return a;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private String randomText() {
        byte[] r = new byte[18];
        random.nextBytes(r);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(r);
    }

    /** A request value as text (numbers too), trimmed; "" when absent or not a plain value. */
    static String str(JsonObject b, String key) {
        JsonElement e = b == null ? null : b.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
    }

    static int num(JsonObject b, String key) {
        try {
            return Integer.parseInt(str(b, key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    static JsonObject err(Object status, String text) { return obj("status", status, "err", text); }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v == null) o.add(k, JsonNull.INSTANCE);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
