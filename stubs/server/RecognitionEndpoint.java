package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Stands in for the server's recognition of what the user said (POST v3/ai/text, answered
 * through ApiServer, which checks the token). The request names the phrases heard and the skills
 * the client has ({"texts":[...],"skills":[{"id","revision"}]}); the answer is the first of those
 * skills, in the skills folder of SkillsEndpoint, whose run phrase (its Service's RunText) or
 * title one of the phrases holds, ignoring case and punctuation:
 * [{"state":"<its dialog>.<FirstStart>","skill","text","revision","params":{}}], or [] when none.
 */
final class RecognitionEndpoint {
    private RecognitionEndpoint() {
    }

    static JSONArray recognize(JSONObject request, File skillsFolder) throws JSONException {
        JSONArray texts = request.optJSONArray("texts");
        JSONArray skills = request.optJSONArray("skills");
        for (int s = 0; skillsFolder != null && texts != null && skills != null && s < skills.length(); s++) {
            JSONObject skill = skills.getJSONObject(s);
            SkillDialog dialog = SkillDialog.read(new File(skillsFolder, skill.getString("id") + "_" + skill.getInt("revision")));
            for (int t = 0; dialog != null && t < texts.length(); t++) {
                String text = texts.getString(t);
                if (dialog.isRunBy(text)) {
                    JSONObject answer = new JSONObject().put("state", dialog.machine + "." + dialog.firstState)
                            .put("skill", skill.getString("id")).put("text", text)
                            .put("revision", skill.getInt("revision")).put("params", new JSONObject());
                    return new JSONArray().put(answer);
                }
            }
        }
        return new JSONArray();
    }

    /** Lower case, the words only, one space between them. */
    private static String words(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
    }

    /** What a skill's dialog says of it: its run phrase, title, first Machine and first state. */
    private static final class SkillDialog extends DefaultHandler {
        String runText;
        String title;
        String firstState;
        String machine;

        /** The skill's folder: META-INF/service.json names its dialog. Null when it has none. */
        static SkillDialog read(File dir) {
            try {
                JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(dir, "META-INF/service.json").toPath()), "UTF-8"));
                SkillDialog dialog = new SkillDialog();
                SAXParserFactory.newInstance().newSAXParser().parse(new File(dir, meta.getString("dialog")), dialog);
                return dialog.machine == null ? null : dialog;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            if ("Service".equals(qName)) {
                runText = attributes.getValue("RunText");
                title = attributes.getValue("Title");
                firstState = attributes.getValue("FirstStart");
            } else if ("Machine".equalsIgnoreCase(qName) && machine == null) {
                machine = attributes.getValue("Name");
                if (firstState == null) {
                    firstState = attributes.getValue("Idle");
                }
            }
        }

        boolean isRunBy(String text) {
            String said = " " + words(text) + " ";
            return (words(runText).length() > 0 && said.contains(" " + words(runText) + " "))
                    || (words(title).length() > 0 && said.contains(" " + words(title) + " "));
        }
    }
}
