/*
 * Runs in three stages that share the target folder. First the AARs are unpacked, giving one Lib
 * per main AAR. Then aapt links the app's res with those libraries' rewritten res. Finally the
 * R.txt that aapt writes feeds both the id check against the committed R.java and the library R
 * classes. The order is fixed, because public.xml and the rewritten res must exist before aapt
 * runs, and R.txt exists only after it. Each output folder is deleted before it is written, and an
 * aapt failure or an id mismatch ends the run with an exception.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The build's resource step, run by Maven at generate-sources (java tools/Prep.java basedir).
 *
 * 1. Unpacks the classes of each AAR that Maven copied to target/aars/main (into target/classes)
 *    and target/aars/test (into target/test-classes), and a copy of each main AAR's res, changed
 *    where Debian's aapt v1 (API 29) can't read it as it comes.
 * 2. Links src/main/res and the libraries' res with aapt into target/resources.ap_. Every id of
 *    the committed R.java is pinned by a generated public.xml, and the build fails when the linked
 *    table gives one another id.
 * 3. Writes each library's R class (its names, the linked ids) to target/generated-sources/r, and
 *    Robolectric's test_config.properties.
 */
public class Prep {
    /**
     * The app's own package gets no generated R class, since its R.java is committed.
     */
    static final String APP_PACKAGE = "com.jalnobex.catairquality";
    /**
     * The platform resource package aapt links against through -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** An unpacked library: its package, its R.txt and its copied res folder (or null). */
    record Lib(String pkg, List<String> symbols, Path res) {}

    public static void main(String[] args) throws Exception {
        // args[0] is the project's base folder; every other path is resolved from it.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aarRes = target.resolve("aar-res");
        // Library res goes under aar-res/<AAR name>; clearing it first means AARs no longer
        // present leave nothing behind.
        deleteTree(aarRes);

        List<Lib> libs = new ArrayList<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            libs.add(unpack(aar, target.resolve("classes"), aarRes.resolve(name(aar))));
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // Test AARs only add classes: with resOut null their res is skipped, and the returned
            // Lib is discarded.
            unpack(aar, target.resolve("test-classes"), null);
        }

        // The app's res with the public entries that pin R.java's ids.
        Map<String, String> appIds = readAppR(base.resolve("src/main/java/" + APP_PACKAGE.replace('.', '/') + "/R.java"));
        // The app's res is copied rather than used in place, so the generated public.xml never
        // lands in src/main/res.
        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        writePublic(appIds, appRes.resolve("values/public.xml"));

        Path symbols = target.resolve("aapt");
        Path scratch = target.resolve("aapt-java");
        Files.createDirectories(symbols);
        Files.createDirectories(scratch);
        // The app's res follows the first -S; each library's res folder is appended below, in the
        // sorted order of the AAR files.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "26", "--target-sdk-version", "34",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", scratch.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", appRes.toString()));
        for (Lib lib : libs) {
            if (lib.res() != null) {
                cmd.add("-S");
                cmd.add(lib.res().toString());
            }
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log; a non-zero exit stops the run before
        // R.txt is read.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Linked ids, keyed "type name" ("int[] styleable X" for the arrays).
        Map<String, String> linked = new LinkedHashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            // With a split limit of 4, everything after the name stays in p[3]. "int color accent
            // 0x7f010000" gives key "color accent" and value "0x7f010000", and "int[] styleable X
            // { 0x1, 0x2 }" gives key "int[] styleable X" and value "{ 0x1, 0x2 }". Shorter lines
            // are skipped.
            String[] p = line.split(" ", 4);
            if (p.length == 4) linked.put(symbolKey(p), p[3]);
        }
        List<String> drift = new ArrayList<>();
        appIds.forEach((key, id) -> {
            // A key absent from the linked table compares against "none" and so always counts as
            // drift. Case is ignored, so 0x7F0A0001 in R.java matches 0x7f0a0001 in R.txt.
            if (!id.equalsIgnoreCase(linked.getOrDefault(key, "none"))) drift.add(key + " " + id + " -> " + linked.get(key));
        });
        // Mismatches are collected first, so one failure lists every drifted id.
        if (!drift.isEmpty()) throw new IllegalStateException("R.java ids drifted: " + drift);

        Path rOut = target.resolve("generated-sources/r");
        deleteTree(rOut);
        // TreeMap orders the generated classes by package. AARs that share a package merge into
        // one set, where LinkedHashSet drops repeated R.txt lines and keeps the first-seen order.
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Lib lib : libs) {
            // A Lib whose manifest gave no package is skipped, as is one declaring the app's own
            // package.
            if (lib.pkg() != null && !lib.pkg().equals(APP_PACKAGE)) {
                byPackage.computeIfAbsent(lib.pkg(), k -> new LinkedHashSet<>()).addAll(lib.symbols());
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            writeLibraryR(e.getKey(), e.getValue(), linked, rOut);
        }

        // The properties go on the test classpath at the path Robolectric reads them from,
        // pointing it at the manifest, the linked resource table and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    // ---- AARs ---------------------------------------------------------------

    static Lib unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        // pkg stays null when the AAR has no AndroidManifest.xml or its manifest has no package
        // attribute.
        String pkg = null;
        List<String> symbols = new ArrayList<>();
        // Res entries are held in memory, keyed by their path below res/, because writeRes needs
        // all of them before it rewrites any.
        Map<String, byte[]> res = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // The AAR's classes.jar and any jars under libs/ all go into the same output
                // folder.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    extractJar(zip.readAllBytes(), classesOut);
                } else if (n.equals("R.txt")) {
                    symbols.addAll(new String(zip.readAllBytes(), StandardCharsets.UTF_8).lines().toList());
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkg = m.group(1);
                } else if (resOut != null && n.startsWith("res/") && !aboveApi29(n)) {
                    // substring(4) drops "res/", so "res/values/values.xml" is stored as
                    // "values/values.xml".
                    res.put(n.substring(4), zip.readAllBytes());
                }
            }
        }
        // No usable res gives a Lib with a null folder, so main() adds no -S for it. That covers
        // resOut being null and every res entry being above API 29.
        if (res.isEmpty()) return new Lib(pkg, symbols, null);
        writeRes(res, resOut);
        return new Lib(pkg, symbols, resOut);
    }

    static void extractJar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Each jar's manifest is skipped; any other entry that already exists is
                // overwritten, so the jar extracted last wins.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path f = out.resolve(e.getName());
                Files.createDirectories(f.getParent());
                Files.write(f, zip.readAllBytes());
            }
        }
    }

    /** Folders such as values-v31 and color-v31 need a newer framework than aapt's. */
    static boolean aboveApi29(String entry) {
        // The match runs up to a -vNN followed by another qualifier or the folder's end.
        // "res/values-v31/values.xml" and "res/values-night-v31/values.xml" give 31 and are
        // dropped. "res/drawable-v21/a.xml" gives 21 and is kept, and "res/layout/a.xml" has no
        // match and is kept.
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(-|/)").matcher(entry);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * The trailing \s* also takes the whitespace after each macro, so removing a definition leaves
     * no stray whitespace.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * The two alternatives cover both attribute orders; only one of the two groups is set per
     * match.
     */
    static final Pattern ITEM_ID = Pattern.compile("<item (?:type=\"id\" name=\"([^\"]+)\"|name=\"([^\"]+)\" type=\"id\")");

    /** Writes a library's res, with the changes aapt v1 needs (see BUILD.md). */
    static void writeRes(Map<String, byte[]> res, Path out) throws IOException {
        // Macros are gathered from every XML file first, since a macro may be defined in one file
        // and used in another.
        Map<String, String> macros = new TreeMap<>();
        Map<String, String> text = new TreeMap<>();
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            if (e.getKey().endsWith(".xml")) {
                String s = new String(e.getValue(), StandardCharsets.UTF_8);
                Matcher m = MACRO.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2));
                text.put(e.getKey(), s);
            }
        }
        Set<String> plusIds = new TreeSet<>();
        Set<String> declaredIds = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : text.entrySet()) {
            String s = MACRO.matcher(e.getValue()).replaceAll("");
            for (Map.Entry<String, String> macro : macros.entrySet()) {
                // A use is replaced only where the name is followed by a quote or <, so @macro/foo
                // is not replaced inside @macro/foobar.
                s = s.replace("@macro/" + macro.getKey() + "\"", macro.getValue() + "\"")
                     .replace("@macro/" + macro.getKey() + "<", macro.getValue() + "<");
            }
            // Example rewrites: <id name="a"/> becomes <item type="id" name="a"/>, and the format
            // of an android: attr declaration is dropped in either attribute order. <dimen
            // name="d">50%</dimen> becomes a fraction item, and android:lStar becomes a float attr
            // named android_lStar.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                 .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                 .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                 .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>")
                 .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // Ids are collected after the rewrites, so <id> tags turned into items count as
            // declared.
            Matcher plus = PLUS_ID.matcher(s);
            while (plus.find()) plusIds.add(plus.group(1));
            Matcher item = ITEM_ID.matcher(s);
            while (item.find()) declaredIds.add(item.group(1) != null ? item.group(1) : item.group(2));
            text.put(e.getKey(), s);
        }
        // Every res entry is written back: XML as the rewritten text, everything else as the
        // original bytes.
        for (Map.Entry<String, byte[]> e : res.entrySet()) {
            Path f = out.resolve(e.getKey());
            Files.createDirectories(f.getParent());
            if (text.containsKey(e.getKey())) Files.writeString(f, text.get(e.getKey()));
            else Files.write(f, e.getValue());
        }
        // Layouts may name an @id before the layout that makes it with @+id.
        plusIds.removeAll(declaredIds);
        // Ids used with @+id but declared nowhere in the library's res go into one generated
        // values file; nothing is written when none is left.
        if (!plusIds.isEmpty()) {
            StringBuilder ids = new StringBuilder("<resources>\n");
            for (String id : plusIds) ids.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Path f = out.resolve("values/prep_ids.xml");
            Files.createDirectories(f.getParent());
            Files.writeString(f, ids.append("</resources>\n"));
        }
    }

    // ---- R classes ----------------------------------------------------------

    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+)");
    /**
     * Only int fields with a hex value match, so the int[] styleable arrays of R.java are never
     * pinned.
     */
    static final Pattern R_FIELD = Pattern.compile("public static int (\\w+) = (0x[0-9a-fA-F]+);");

    /** The committed R.java as "type name" -> id; style names take dots for underscores. */
    static Map<String, String> readAppR(Path rJava) throws IOException {
        // type is the class most recently opened, so each field is keyed by its enclosing class,
        // as "color accent", in R.java's order.
        Map<String, String> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = R_FIELD.matcher(line);
            if (f.find()) ids.put(type + " " + f.group(1), f.group(2));
        }
        return ids;
    }

    /**
     * Each entry becomes a public element fixing its id. Ids also get an item declaration so the
     * name exists in the table, and a style field such as Theme_App is written as Theme.App.
     */
    static void writePublic(Map<String, String> ids, Path file) throws IOException {
        StringBuilder xml = new StringBuilder("<resources>\n");
        ids.forEach((key, id) -> {
            String type = key.substring(0, key.indexOf(' '));
            String name = key.substring(key.indexOf(' ') + 1);
            if (type.equals("style")) name = name.replace('_', '.');
            if (type.equals("id")) xml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            xml.append("  <public type=\"").append(type).append("\" name=\"").append(name)
               .append("\" id=\"").append(id).append("\"/>\n");
        });
        Files.createDirectories(file.getParent());
        Files.writeString(file, xml.append("</resources>\n"));
    }

    /** The key of an R.txt line ("int color accent 0x…" or "int[] styleable X { … }"). */
    static String symbolKey(String[] line) {
        // main() and writeLibraryR both build keys here, so the R.txt lookups and the R.java keys
        // agree.
        return (line[0].equals("int[]") ? "int[] " : "") + line[1] + " " + line[2];
    }

    /** A library's R class: the names of its own R.txt with the ids of the linked table. */
    static void writeLibraryR(String pkg, Set<String> symbols, Map<String, String> linked, Path out) throws IOException {
        // Values come from the linked table, not the library's own R.txt, so library code sees the
        // ids aapt assigned. Symbols missing from that table get 0 or an empty array.
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String line : symbols) {
            // Lines with fewer than three parts, such as blank lines, are skipped; p[0] is int or
            // int[], p[1] the type and p[2] the name.
            String[] p = line.split(" ", 4);
            if (p.length < 3) continue;
            boolean array = p[0].equals("int[]");
            String value = linked.get(symbolKey(p));
            if (value == null) value = array ? "{ }" : "0";
            // Fields are grouped into one nested class per type, ordered by type name: "int attr
            // foo 0x…" becomes "public static int foo = <linked id>;" in class attr.
            classes.computeIfAbsent(p[1], k -> new StringBuilder())
                   .append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ")
                   .append(array ? "new int[] " + value : value).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, fields) ->
            java.append("  public static final class ").append(type).append(" {\n").append(fields).append("  }\n"));
        // The class goes under the package's folders, so package a.b.c gives a/b/c/R.java.
        Path f = out.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, java.append("}\n"));
    }

    // ---- files ---------------------------------------------------------------

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives no AARs and other files are ignored. Sorting fixes the unpack
        // order, and with it which of two same-named classes is kept.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static String name(Path aar) {
        String n = aar.getFileName().toString();
        // Drops the four characters of ".aar", so core.aar gives core.
        return n.substring(0, n.length() - 4);
    }

    static void copyTree(Path from, Path to) throws IOException {
        // Files.walk lists each folder before its contents, so folders exist before their files
        // are copied. Copying onto an existing file fails, and main() deletes the target
        // beforehand.
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.toList()) {
                Path d = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d);
                else Files.copy(p, d);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts a/b/c before a/b and a/b before a, so each folder's contents are
            // deleted before the folder itself.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
