// Stands in for the app's quiz server (https://www.braintest.example/api/), which cannot be had here:
// the question bank of this replacement, read from questions.json, with the answer checks.
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The question bank: ten levels of questions and the IQ-test questions. Immutable once loaded. */
final class Bank {
    static final class Opt { String opid, opans; }

    /** One question. anstype "1": one right option id; "2": two right ids; anything else: typed text. */
    static final class Q {
        String qid, anstype, question, explanation;
        List<Opt> options;
        JsonElement answer;

        boolean typed() { return !"1".equals(anstype) && !"2".equals(anstype); }

        List<String> rightIds() {
            List<String> ids = new ArrayList<>();
            if (answer.isJsonArray()) for (JsonElement e : answer.getAsJsonArray()) ids.add(e.getAsString());
            else ids.add(answer.getAsString());
            return ids;
        }

        /** The right answer as the level screen reads it: the id, the two ids joined by a space, or the text. */
        String correctText() { return typed() ? answer.getAsString() : String.join(" ", rightIds()); }

        /** The option ids of an answer: the strings of an array (two ids may share one string, space-separated, as the
         *  older level and test screens send them), or the one string given. */
        static List<String> ids(JsonElement ans) {
            List<String> ids = new ArrayList<>();
            if (ans == null || ans.isJsonNull()) return ids;
            if (ans.isJsonArray()) {
                for (JsonElement e : ans.getAsJsonArray()) if (e.isJsonPrimitive()) ids.addAll(Arrays.asList(e.getAsString().split(" ")));
            } else if (ans.isJsonPrimitive() && !ans.getAsString().isEmpty()) ids.add(ans.getAsString());
            return ids;
        }

        /** Typed text of an answer ("" when none or not text). */
        static String text(JsonElement ans) {
            return ans != null && ans.isJsonPrimitive() ? ans.getAsString() : "";
        }

        /** Right when it is the one id, the pair of ids in any order, or the text ignoring case and outer spaces. */
        boolean check(JsonElement ans) {
            if (typed()) return text(ans).trim().equalsIgnoreCase(answer.getAsString().trim());
            List<String> given = ids(ans);
            Set<String> right = new HashSet<>(rightIds());
            return given.size() == right.size() && new HashSet<>(given).equals(right);
        }

        /** Question fields shared by the level, IQ-test and analysis shapes. */
        JsonObject questionJson() {
            JsonObject o = new JsonObject();
            o.addProperty("qid", qid);
            o.addProperty("question", question);
            o.add("queimg", new JsonArray());
            o.addProperty("questiontype", "1");
            o.addProperty("optiontype", typed() ? "2" : "1");
            o.addProperty("anstype", anstype);
            return o;
        }

        /** Options as {opid, optype, opans, opimg}; an empty array for typed questions. */
        JsonArray optionsJson() {
            JsonArray a = new JsonArray();
            if (options != null) for (Opt op : options) {
                JsonObject o = new JsonObject();
                o.addProperty("opid", op.opid);
                o.addProperty("optype", "1");
                o.addProperty("opans", op.opans);
                o.add("opimg", JsonNull.INSTANCE);
                a.add(o);
            }
            return a;
        }
    }

    static final class Level { int level, time; List<Q> questions; }
    static final class Iq { int time; List<Q> questions; }

    List<Level> levels;
    Iq iq;

    static Bank load() {
        try (InputStream in = open(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Bank b = new Gson().fromJson(r, Bank.class);
            b.validate();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = QuizServer.class.getResourceAsStream("/questions.json");
        if (in != null) return in;
        Path p = Path.of("stubs/server/data/questions.json");
        if (Files.exists(p)) return Files.newInputStream(p);
        throw new IOException("questions.json is neither on the class path nor at " + p.toAbsolutePath());
    }

    private void validate() {
        Set<String> qids = new HashSet<>(), opids = new HashSet<>();
        List<Q> all = new ArrayList<>(iq.questions);
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).level != i + 1) throw new IllegalStateException("levels must be 1..n in order");
            all.addAll(levels.get(i).questions);
        }
        for (Q q : all) {
            if (!qids.add(q.qid)) throw new IllegalStateException("duplicate qid " + q.qid);
            if (q.typed()) continue;
            if (q.options == null || q.options.size() != 4) throw new IllegalStateException(q.qid + " needs 4 options");
            Set<String> own = new LinkedHashSet<>();
            for (Opt o : q.options) if (!opids.add(o.opid) || !own.add(o.opid)) throw new IllegalStateException("duplicate opid " + o.opid);
            List<String> right = q.rightIds();
            if (right.size() != Integer.parseInt(q.anstype) || !own.containsAll(right))
                throw new IllegalStateException(q.qid + ": answer does not fit its options");
        }
    }

    Level level(int n) { return n >= 1 && n <= levels.size() ? levels.get(n - 1) : null; }

    int maxLevel() { return levels.size(); }

    /** The level question with this id, or null. */
    Q levelQuestion(String qid) {
        for (Level l : levels) for (Q q : l.questions) if (q.qid.equals(qid)) return q;
        return null;
    }

    int levelOf(Q q) {
        for (Level l : levels) if (l.questions.contains(q)) return l.level;
        return 0;
    }

    Q iqQuestion(String qid) {
        for (Q q : iq.questions) if (q.qid.equals(qid)) return q;
        return null;
    }
}
