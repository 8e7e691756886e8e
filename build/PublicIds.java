// Build step: gives every resource that res/ defines the id that the committed R.java holds.
// Writes <out>/values/public.xml, and ids.xml declaring every R.id, for aapt's second -S folder.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Reads R.java from args[0] and the res folder from args[1], then writes its output under args[2];
 * the build fails with an exception if res defines a resource that R.java lacks.
 */
public class PublicIds {
    public static void main(String[] args) throws Exception {
        // Keys are "type/name" as in R.java, e.g. "string/app_name", and values are the hex id
        // text; insertion order carries the R.java order into public.xml and ids.xml.
        Map<String, String> ids = new LinkedHashMap<>();
        // Name of the latest nested class header seen, so each int field after it is filed under
        // that type.
        String type = null;
        Matcher m;
        // Parsing goes line by line, so each class header and each id field must sit on its own
        // line; fields without a lowercase 0x hex literal are ignored.
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            if ((m = Pattern.compile("class (\\w+) \\{").matcher(line)).find()) type = m.group(1);
            else if ((m = Pattern.compile("int (\\w+) = (0x[0-9a-f]+);").matcher(line)).find())
                ids.put(type + "/" + m.group(1), m.group(2));
        }
        Set<String> defined = new TreeSet<>();
        // string-array and integer-array come before string and integer in the alternation because
        // \b also matches before '-', so "<string-array" would otherwise be read as a string.
        Pattern value = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|item)\\b[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        for (File dir : new File(args[1]).listFiles()) {
            // Qualifiers are dropped, so values-zh counts as values and drawable-hdpi counts as
            // drawable.
            String folder = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (!folder.equals("values")) {
                    // A file resource is named by the file name up to its first dot, e.g.
                    // icon.9.png gives drawable/icon; the set merges the same name from several
                    // density folders.
                    defined.add(folder + "/" + f.getName().replaceAll("\\..*", ""));
                    continue;
                }
                // Each values file is matched as one UTF-8 string, so tags are found wherever they
                // sit in it.
                m = value.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                while (m.find()) {
                    String t = m.group(1);
                    // An <item> that has a type attribute declares a resource of that type, e.g.
                    // <item type="id" name="title_tv"/> gives id/title_tv; the attribute is
                    // searched for only within the matched tag.
                    if (t.equals("item")) {
                        Matcher it = itemType.matcher(m.group(0));
                        if (!it.find()) continue; // an item inside a style or array
                        t = it.group(1);
                    }
                    // Both array kinds map to the single array class in R.java.
                    if (t.endsWith("array")) t = "array";
                    // An attr named android:... refers to a platform attribute, so it gets no
                    // entry here.
                    if (t.equals("attr") && m.group(0).matches(".*name=\"android:.*")) continue;
                    // Dots become underscores to match the R.java field name, e.g. AppTheme.Dialog
                    // gives style/AppTheme_Dialog.
                    defined.add(t + "/" + m.group(2).replace('.', '_'));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder idx = new StringBuilder("<resources>\n");
        for (Map.Entry<String, String> e : ids.entrySet()) {
            String[] tn = e.getKey().split("/");
            // Styleable entries get no public line.
            if (tn[0].equals("styleable")) continue;
            // Every R.id entry is declared in ids.xml and also gets a public line, whether or not
            // res defines it; the defined check in the else branch applies only to other types,
            // which are skipped when res lacks them.
            if (tn[0].equals("id")) idx.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            else if (!defined.contains(e.getKey())) continue;
            // Styles are mapped back to their dotted name from res; all other names go out exactly
            // as they appear in R.java.
            String name = tn[0].equals("style") ? styleName(args[1], tn[1]) : tn[1];
            pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(name)
               .append("\" id=\"").append(e.getValue()).append("\"/>\n");
        }
        // Reverse check: any resource found in res must also have an id in R.java, otherwise the
        // build stops and names that resource.
        for (String d : defined)
            if (!ids.containsKey(d)) throw new IllegalStateException("res defines " + d + ", which R.java lacks");
        Path out = Paths.get(args[2], "values");
        Files.createDirectories(out);
        Files.write(out.resolve("public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(out.resolve("ids.xml"), (idx + "</resources>\n").getBytes("UTF-8"));
    }

    /** R.java writes a style's dots as underscores; the name in res/ is the one aapt wants. */
    static String styleName(String res, String javaName) throws IOException {
        // Only the unqualified values folder is searched, and each call rereads every file in it;
        // the first dotted name that maps to javaName wins, e.g. Theme_App finds Theme.App.
        for (File f : new File(res, "values").listFiles()) {
            Matcher m = Pattern.compile("<style name=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            while (m.find()) if (m.group(1).replace('.', '_').equals(javaName)) return m.group(1);
        }
        // With no match, the underscore name is returned unchanged.
        return javaName;
    }
}
