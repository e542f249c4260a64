// Build step run by pom.xml (exec-maven-plugin, `java build/BuildStep.java`), JDK only.
// 1. Puts each AAR's classes.jar and libs/*.jar into target/classes (test scope: target/test-classes).
// 2. Compiles src/main/AndroidManifest.xml, src/main/res and the libraries' res with Debian's aapt v1
//    into target/aapt/resources.ap_, keeping every id of the committed R.java (generated public.xml),
//    writes the libraries' R classes to target/generated-sources/aapt and Robolectric's test_config.
// aapt v1 wants attr as type 0x01 while R.java has anim there: aapt runs with the two swapped, and the
// APK and the generated R files are swapped back afterwards.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * main runs its stages in a fixed order: unpackClasses on every run, compileResources only when
 * the stamp no longer matches, and the Robolectric config last, so the config points at
 * target/aapt/resources.ap_ whether or not it was rebuilt.
 */
public class BuildStep {
    /**
     * Used as aapt's --custom-package, as the location of aapt's own R.java, which is read and
     * then deleted, and as android_custom_package in the test config.
     */
    static final String APP_PKG = "de.evrovel.deliveryinformation";
    /**
     * Seeded with an empty symbol text, so unless a library AAR with this package adds its R.txt,
     * writeR gives this package an R class with every name of aapt's table.
     */
    static final String EXTRA_PKGS = "de.solnorix.ldpush_android_lib";
    /**
     * Relative paths, resolved against the working directory; fingerprint watches all four, and
     * aapt gets RES and ASSETS only when they exist.
     */
    static final Path MANIFEST = Path.of("src/main/AndroidManifest.xml"), RES = Path.of("src/main/res"),
            ASSETS = Path.of("src/main/assets"), R_JAVA = Path.of("src/main/java/de/evrovel/deliveryinformation/R.java");

    /**
     * args[0] is a file of dependency lines, args[1] the output directory, args[2] the aapt
     * executable and args[3] the framework passed to aapt -I; all four are required, since the
     * stamp joins them.
     */
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[1]).toAbsolutePath(), out = target.resolve("aapt");
        List<String[]> aars = new ArrayList<>(); // scope, path
        // Keeps lines with at least six colon-separated fields whose third field is aar, storing
        // the last two as scope and path: "g:lib:aar:1.0:test:/repo/lib.aar" gives {"test",
        // "/repo/lib.aar"}.
        for (String l : Files.readAllLines(Path.of(args[0]))) {
            String[] f = l.trim().split(":");
            if (f.length >= 6 && f[2].equals("aar")) aars.add(new String[]{f[f.length - 2], f[f.length - 1]});
        }
        // Runs before the stamp check, because its own marker file decides which AARs still need
        // unpacking.
        unpackClasses(aars, target);
        // Any change to the AAR list, to a watched file's time or size, to this script or to the
        // arguments gives a different stamp and a full rebuild.
        String stamp = fingerprint(aars, Path.of("build/BuildStep.java")) + String.join(" ", args);
        Path stampFile = out.resolve("stamp"), apk = out.resolve("resources.ap_"), gen = target.resolve("generated-sources/aapt");
        // The cached path reads summary.txt, which only a completed compileResources writes.
        if (Files.exists(apk) && Files.exists(gen) && Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) {
            System.out.print("resources unchanged\n" + Files.readString(out.resolve("summary.txt")));
        } else {
            compileResources(aars, out, gen, args[2], args[3]);
            // Written only after compileResources returns; since that method wipes the aapt
            // directory, stamp included, a failed run leaves no stamp and the next run rebuilds.
            Files.writeString(stampFile, stamp);
        }
        // Rewritten on every run, cached or not, with absolute paths for the manifest and the
        // resource APK.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + MANIFEST.toAbsolutePath() + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + APP_PKG + "\n");
    }

    /**
     * Each scope directory keeps aar-unpacked.txt, one AAR path per line; an AAR already listed is
     * skipped, and deleting the directory (and the list with it) unpacks everything again. Later
     * AARs overwrite class files of the same name.
     */
    static void unpackClasses(List<String[]> aars, Path target) throws IOException {
        for (String[] aar : aars) {
            Path dir = target.resolve(aar[0].equals("test") ? "test-classes" : "classes"), done = dir.resolve("aar-unpacked.txt");
            String have = Files.exists(done) ? Files.readString(done) : "";
            // The path is matched together with its trailing newline, the way the list writes it.
            if (have.contains(aar[1] + "\n")) continue;
            try (ZipFile z = new ZipFile(aar[1])) {
                for (ZipEntry e : Collections.list(z.entries()))
                    if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
                        unzip(new ZipInputStream(z.getInputStream(e)), dir);
            }
            // Needed when no entry of the AAR matched, because the directory may not exist yet for
            // the list file.
            Files.createDirectories(dir);
            // An AAR without classes.jar or libs jars is still listed, so it is not opened again.
            Files.writeString(done, have + aar[1] + "\n");
        }
    }

    /**
     * Copies each file entry of a nested jar under dir; && binds tighter than ||, so an entry is
     * skipped if it is a directory, or under META-INF but not META-INF/services, or any
     * module-info.class.
     */
    static void unzip(ZipInputStream in, Path dir) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") || n.endsWith("module-info.class")) continue;
            Path p = dir.resolve(n);
            Files.createDirectories(p.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, so the
            // loop continues with the next one.
            Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Lists every AAR path, then every file and directory under each existing root with its
     * modification time in milliseconds and its size; the paths are sorted so the text does not
     * depend on walk order.
     */
    static String fingerprint(List<String[]> aars, Path self) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] a : aars) sb.append(a[1]).append('\n');
        for (Path root : List.of(MANIFEST, RES, ASSETS, R_JAVA, self))
            if (Files.exists(root)) try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.sorted().collect(Collectors.toList()))
                    sb.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append(' ').append(Files.size(p)).append('\n');
            }
        return sb.toString();
    }

    // ---- resources ----

    static void compileResources(List<String[]> aars, Path out, Path gen, String aapt, String framework) throws Exception {
        // Fails before anything is deleted when the manifest is absent.
        if (!Files.exists(MANIFEST)) throw new IllegalStateException("no " + MANIFEST);
        // Both trees are wiped so that resources and R classes of a dropped library leave no stale
        // files; this also removes the stamp, summary.txt and the old APK.
        deleteTree(out);
        deleteTree(gen);
        // pub is an extra resource directory for the generated public.xml and ids.xml and is given
        // to aapt first; libRes takes each library's extracted res.
        Path pub = out.resolve("public"), libRes = out.resolve("lib");
        Files.createDirectories(pub.resolve("values"));
        Files.createDirectories(gen);
        // the libraries' res, with what aapt v1 and the API-29 framework reject taken out
        List<Path> resDirs = new ArrayList<>();
        // Maps each package to the R.txt text of every AAR declaring it, joined by merge; the
        // TreeMap writes the packages in sorted order.
        Map<String, String> pkgs = new TreeMap<>(Map.of(EXTRA_PKGS, "")); // package -> R.txt ("" = every name)
        for (String[] aar : aars) {
            // Test-scope AARs contribute classes only, with no resources and no R class.
            if (aar[0].equals("test")) continue;
            try (ZipFile z = new ZipFile(aar[1])) {
                // One directory per AAR file name without .aar; entries keep their res/ prefix, so
                // the resource root is dir/res.
                Path dir = libRes.resolve(Path.of(aar[1]).getFileName().toString().replace(".aar", ""));
                boolean any = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    Matcher v = Pattern.compile("^res/[^/]*-v(\\d+)[-/]").matcher(n);
                    // Skips entries under a qualifier -vN above 29, matching the target SDK 29
                    // framework: res/values-night-v31/values.xml is skipped, while
                    // res/drawable-v21/x.xml is kept. Entries outside res/ are skipped too.
                    if (e.isDirectory() || !n.startsWith("res/") || v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    Path p = dir.resolve(n);
                    Files.createDirectories(p.getParent());
                    byte[] b = z.getInputStream(e).readAllBytes();
                    // Files in any res/values* directory, values-de included, also get the values
                    // fixes of fixLibraryXml.
                    if (n.endsWith(".xml")) b = fixLibraryXml(new String(b, StandardCharsets.UTF_8), n.startsWith("res/values")).getBytes(StandardCharsets.UTF_8);
                    Files.write(p, b);
                    any = true;
                }
                // An AAR whose res files were all dropped adds no -S directory.
                if (any) resDirs.add(dir.resolve("res"));
                ZipEntry rtxt = z.getEntry("R.txt");
                String symbols = rtxt == null ? "" : new String(z.getInputStream(rtxt).readAllBytes(), StandardCharsets.UTF_8);
                // A package gets an R class if its AAR has kept res or a non-blank R.txt; when two
                // AARs share a package, their R.txt texts are joined.
                if (any || !symbols.isBlank()) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) pkgs.merge(m.group(1), symbols, String::concat);
                }
            }
        }
        // what res/ and the libraries define
        Map<String, Set<String>> app = new TreeMap<>(), lib = new TreeMap<>();
        Map<String, String> dotted = new HashMap<>();
        Set<String> ids = new TreeSet<>();
        // App and library names are kept apart so that defined() looks a name up in the app first.
        if (Files.exists(RES)) scanRes(RES, app, dotted, ids);
        for (Path d : resDirs) scanRes(d, lib, dotted, ids);
        // pin the committed R.java's ids; anim and attr swapped while aapt runs
        StringBuilder pubXml = new StringBuilder("<resources>\n");
        Map<String, String> missing = new TreeMap<>(), pinned = new HashMap<>();
        int fromLib = 0;
        String cls = null;
        // Reads the committed R.java line by line: a class line sets the type, and an int field
        // with a decimal value gives a name and an id; hex literals and int[] fields do not match
        // and are not pinned.
        for (String l : Files.readAllLines(R_JAVA)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(l), f = Pattern.compile("int (\\w+) = (-?\\d+);").matcher(l);
            if (c.find()) cls = c.group(1);
            else if (f.find()) {
                String field = f.group(1), name = defined(cls, field, app, dotted);
                // Falls back to the libraries' names and counts those matches for the summary.
                if (name == null && (name = defined(cls, field, lib, dotted)) != null) fromLib++;
                int id = Integer.parseInt(f.group(2));
                // A field that no res defines is listed under its type and is not pinned.
                if (name == null) { missing.merge(cls, field, (a, b) -> a + " " + b); continue; }
                // Kept unswapped as 0x%08x text and compared as a string with aapt's swapped-back
                // value later.
                pinned.put(cls + "/" + field, String.format("0x%08x", id));
                // aapt sees the swapped id: an R.java anim at 0x7f010005 is pinned as 0x7f030005,
                // and an attr at 0x7f030002 as 0x7f010002. The name may be the dotted form that
                // defined() returned.
                pubXml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", cls, name, swap(id)));
            }
        }
        // With no anim pinned from R.java, one library anim is pinned at 0x7f030000, the slot anim
        // holds while aapt runs.
        if (pinned.keySet().stream().noneMatch(k -> k.startsWith("anim/")) && lib.containsKey("anim")) // anim stays type 0x03
            pubXml.append("  <public type=\"anim\" name=\"" + lib.get("anim").iterator().next() + "\" id=\"0x7f030000\"/>\n");
        Set<String> attrs = lib.getOrDefault("attr", Set.of());
        // Likewise, the first library attr in TreeSet order is pinned at 0x7f010000, attr's slot
        // during the aapt run.
        if (!attrs.isEmpty()) pubXml.append("  <public type=\"attr\" name=\"" + attrs.iterator().next() + "\" id=\"0x7f010000\"/>\n");
        Files.writeString(pub.resolve("values/public.xml"), pubXml.append("</resources>\n"));
        // aapt v1 can't take forward @id references: declare every @+id up front
        Files.writeString(pub.resolve("values/ids.xml"), ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n")
                .collect(Collectors.joining("", "<resources>\n", "</resources>\n")));

        // -J receives aapt's R.java, which is read and deleted below, and -F writes unswapped.ap_,
        // which swapApk turns into resources.ap_. The -S order is pub, then the app's res, then
        // each library.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--min-sdk-version", "21", "--target-sdk-version", "29", "-M", MANIFEST.toString(), "-I", framework,
                "--custom-package", APP_PKG,
                "-J", gen.toString(), "-F", out.resolve("unswapped.ap_").toString(), "-S", pub.toString()));
        if (Files.exists(RES)) cmd.addAll(List.of("-S", RES.toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        if (Files.exists(ASSETS)) cmd.addAll(List.of("-A", ASSETS.toString()));
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Files.writeString(out.resolve("aapt.log"), log);
        // "rror" matches both Error and error; at most 40 such lines are echoed, and the full log
        // stays in aapt.log.
        log.lines().filter(l -> l.contains("rror")).limit(40).forEach(l -> System.out.println("aapt: " + l));
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed, see " + out.resolve("aapt.log") + "\n" + String.join(" ", cmd));

        // resources.ap_ appears only after a successful aapt run and a complete swap.
        swapApk(out.resolve("unswapped.ap_"), out.resolve("resources.ap_"));
        // aapt's own R of the app (swapped back): compared with the committed one, kept out of the compile,
        // and the source of every library's R class (the names of its R.txt)
        Path own = gen.resolve(APP_PKG.replace('.', '/') + "/R.java");
        // A single replaceAll pass turns 0x7f01 into 0x7f03 and 0x7f03 into 0x7f01, handling each
        // match once, so 0x7f010004 becomes 0x7f030004 and is not swapped back again.
        String aaptR = Pattern.compile("0x7f0([13])").matcher(Files.readString(own)).replaceAll(x -> x.group(1).equals("1") ? "0x7f03" : "0x7f01");
        // Saved as .txt outside gen so that it is not compiled.
        Files.writeString(out.resolve("R-aapt.java.txt"), aaptR);
        // Deletes aapt's app R so it does not clash with the committed R.java; this runs before
        // writeR, which may also place library R classes under de/.
        deleteTree(gen.resolve("de"));
        Map<String, Map<String, String>> table = parseR(aaptR);
        int same = 0;
        List<String> differ = new ArrayList<>();
        for (Map.Entry<String, String> e : pinned.entrySet()) {
            String[] tn = e.getKey().split("/");
            // A missing type or field in aapt's table counts as differing.
            if (e.getValue().equals(table.getOrDefault(tn[0], Map.of()).get(tn[1]))) same++;
            else differ.add(e.getKey());
        }
        Set<String> absent = new TreeSet<>();
        // The R.txt names of each package that are missing from aapt's table are gathered for the
        // summary.
        for (Map.Entry<String, String> e : pkgs.entrySet()) absent.addAll(writeR(e.getKey(), e.getValue(), table, gen));
        StringBuilder sum = new StringBuilder();
        if (!absent.isEmpty()) sum.append("library R.txt names not in the resource table (set to 0): " + absent + "\n");
        sum.append("R.java: " + same + " pinned ids kept (" + fromLib + " names from libraries), " + differ.size() + " differ " + differ + "\n");
        // missing holds space-joined names per type, so the count splits them again.
        int n = missing.values().stream().mapToInt(v -> v.split(" ").length).sum();
        sum.append("R.java names res/ does not define yet (missing): " + n + "\n");
        missing.forEach((t, v) -> sum.append("  missing " + t + ": " + v + "\n"));
        sum.append("resources: " + out.resolve("resources.ap_") + ", R classes of " + pkgs.size() + " library packages in " + gen + "\n");
        System.out.print(sum);
        // main reads this back when the next run finds the stamp unchanged.
        Files.writeString(out.resolve("summary.txt"), sum);
    }

    /**
     * Builds type -> field -> value from Java R source: block comments are stripped, class lines
     * set the current type, and each public static final int or int[] field keeps its value text
     * with whitespace runs collapsed, in source order.
     */
    static Map<String, Map<String, String>> parseR(String r) {
        Map<String, Map<String, String>> t = new TreeMap<>();
        Matcher m = Pattern.compile("class (\\w+) \\{|public static final int(\\[\\])? (\\w+) ?= ?([^;]+);").matcher(r.replaceAll("(?s)/\\*.*?\\*/", ""));
        String cls = null;
        while (m.find()) {
            if (m.group(1) != null) cls = m.group(1);
            else t.computeIfAbsent(cls, k -> new LinkedHashMap<>()).put(m.group(3), m.group(4).replaceAll("\\s+", " ").trim());
        }
        return t;
    }

    // the package's R class with the names of its R.txt and aapt's values; a styleable that names a
    // framework attr newer than aapt's framework (android:lStar) gets that attr back in its array
    static List<String> writeR(String pkg, String symbols, Map<String, Map<String, String>> table, Path gen) throws IOException {
        Map<String, Map<String, String>> r = new TreeMap<>();
        List<String> absent = new ArrayList<>();
        if (symbols.isBlank()) table.forEach((t, f) -> r.put(t, new TreeMap<>(f)));
        Map<String, String> st = table.getOrDefault("styleable", Map.of());
        // Lines with fewer than four parts are dropped.
        List<String[]> lines = Arrays.stream(symbols.split("\n")).map(l -> l.trim().split(" ", 4)).filter(f -> f.length == 4)
                .collect(Collectors.toList());
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i);
            if (!f[1].equals("styleable")) {
                // A name that aapt's table lacks is written as 0 and reported.
                String v = table.getOrDefault(f[1], Map.of()).get(f[2]);
                if (v == null) absent.add(f[1] + "/" + f[2]);
                r.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], v == null ? "0" : v);
                continue;
            }
            // int styleable lines are consumed together with their array below, so one met here on
            // its own is skipped.
            if (!f[0].equals("int[]")) continue;
            String name = f[2];
            // ids is aapt's array for this styleable (empty when aapt has none), and want is
            // R.txt's array.
            List<Integer> ids = ints(st.getOrDefault(name, "{}")), want = ints(f[3]);
            Map<String, Integer> attrOf = new TreeMap<>();
            // Consumes the int styleable lines right after the array, advancing i. A field aapt
            // knows maps to the attr at aapt's index; otherwise the id at R.txt's index is used
            // and added to ids if it is new. Example: aapt {0x01010001, 0x7f010002}, R.txt
            // {0x01010001, 0x01010009, 0x7f010002}, and field X_b at index 1 unknown to aapt, so
            // 0x01010009 is added.
            for (; i + 1 < lines.size() && lines.get(i + 1)[0].equals("int") && lines.get(i + 1)[1].equals("styleable"); i++) {
                String field = lines.get(i + 1)[2];
                int idx = Integer.parseInt(lines.get(i + 1)[3]);
                if (st.containsKey(field)) attrOf.put(field, ids.get(Integer.parseInt(st.get(field))));
                else if (want.get(idx) != 0) {
                    attrOf.put(field, want.get(idx));
                    if (!ids.contains(want.get(idx))) ids.add(want.get(idx));
                } else absent.add("styleable/" + field);
            }
            // Sorting turns the example into {0x01010001, 0x01010009, 0x7f010002}; each index is
            // then looked up from attrOf's id, so X_b becomes 1 and aapt's field at old index 1
            // becomes 2.
            Collections.sort(ids);
            Map<String, String> out = r.computeIfAbsent("styleable", k -> new TreeMap<>());
            // The leading { marks the value as int[] when the class is printed.
            out.put(name, ids.stream().map(x -> String.format("0x%08x", x)).collect(Collectors.joining(", ", "{ ", " }")));
            attrOf.forEach((field, id) -> out.put(field, String.valueOf(ids.indexOf(id))));
        }
        // Types and fields are printed in the sorted order of the TreeMaps.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        r.forEach((t, fields) -> {
            sb.append("    public static final class ").append(t).append(" {\n");
            fields.forEach((n, v) -> sb.append("        public static final int").append(v.startsWith("{") ? "[] " : " ").append(n)
                    .append(" = ").append(v).append(";\n"));
            sb.append("    }\n");
        });
        Path file = gen.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.append("}\n"));
        return absent;
    }

    /**
     * Strips braces and whitespace, then decodes each comma-separated number as hex or decimal;
     * "{}" gives an empty list, built as an ArrayList because writeR appends to it.
     */
    static List<Integer> ints(String array) {
        return Arrays.stream(array.replaceAll("[{}\\s]", "").split(",")).filter(x -> !x.isEmpty())
                .map(x -> Integer.decode(x)).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Removes every android:lStar attr declaration, style item and XML attribute. In values files
     * it also turns <id name=.../> into <item type="id" .../> and drops format from android: attr
     * declarations in either attribute order, so <attr format="color" name="android:textColor"/>
     * becomes <attr name="android:textColor"/>.
     */
    static String fixLibraryXml(String s, boolean values) {
        s = s.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "").replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "")
                .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        if (values) s = s.replaceAll("<id (name=\"[^\"]+\")\\s*/>", "<item type=\"id\" $1/>")
                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        return s;
    }

    /**
     * Returns the exact name if the type defines it, else the dotted name whose underscore form is
     * the field; e.g. style field Theme_App gives Theme.App if that style exists, and null if
     * neither is defined.
     */
    static String defined(String type, String field, Map<String, Set<String>> defs, Map<String, String> dotted) {
        Set<String> names = defs.getOrDefault(type, Set.of());
        if (names.contains(field)) return field;
        String d = dotted.get(field);
        return d != null && names.contains(d) ? d : null;
    }

    static void scanRes(Path res, Map<String, Set<String>> defs, Map<String, String> dotted, Set<String> ids) throws Exception {
        Pattern plusId = Pattern.compile("@\\+id/([\\w.]+)");
        try (Stream<Path> s = Files.walk(res, 2)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String type = f.getParent().getFileName().toString().split("-")[0], file = f.getFileName().toString();
                if (file.endsWith(".xml")) {
                    // Each @+id name in any XML file is recorded as an id and later declared in
                    // ids.xml.
                    Matcher m = plusId.matcher(Files.readString(f));
                    while (m.find()) {
                        ids.add(m.group(1));
                        add(defs, dotted, "id", m.group(1));
                    }
                }
                // Outside values, the file name up to its first dot is the resource name:
                // ic_x.9.png in drawable defines drawable ic_x.
                if (!type.equals("values")) { add(defs, dotted, type, file.substring(0, file.indexOf('.'))); continue; }
                if (!file.endsWith(".xml")) continue;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                NodeList top = dbf.newDocumentBuilder().parse(f.toFile()).getDocumentElement().getChildNodes();
                for (int i = 0; i < top.getLength(); i++) {
                    // Only top-level elements of the root count.
                    if (!(top.item(i) instanceof Element)) continue;
                    Element e = (Element) top.item(i);
                    String tag = e.getTagName(), name = e.getAttribute("name");
                    if (tag.equals("declare-styleable")) {
                        NodeList as = e.getElementsByTagName("attr");
                        for (int j = 0; j < as.getLength(); j++) {
                            String a = ((Element) as.item(j)).getAttribute("name");
                            // Attrs declared inside a declare-styleable count as attr unless
                            // prefixed android:; the styleable itself is not recorded.
                            if (!a.startsWith("android:")) add(defs, dotted, "attr", a);
                        }
                        continue;
                    }
                    // <item type="dimen"> counts as dimen, and string-array or integer-array count
                    // as array; unnamed entries, android: names and public declarations are
                    // skipped.
                    if (tag.equals("item")) tag = e.getAttribute("type");
                    if (tag.endsWith("array")) tag = "array";
                    if (!name.isEmpty() && !tag.isEmpty() && !name.startsWith("android:") && !tag.equals("public")) add(defs, dotted, tag, name);
                }
            }
        }
    }

    static void add(Map<String, Set<String>> defs, Map<String, String> dotted, String type, String name) {
        defs.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
        // Also records the underscore form, so Theme.App maps Theme_App to Theme.App, matching the
        // way R fields are named.
        if (name.indexOf('.') >= 0) dotted.put(name.replace('.', '_'), name);
    }

    /**
     * Swaps types 1 and 3 of app ids (top byte 0x7f) via 4 - t, so 0x7f010005 becomes 0x7f030005
     * and back; any other id is returned unchanged, and swapping twice gives the original.
     */
    static int swap(int id) {
        int t = (id >>> 16) & 0xff;
        return (id >>> 24) == 0x7f && (t == 1 || t == 3) ? (id & 0xff00ffff) | ((4 - t) << 16) : id;
    }

    /**
     * The reverse sort deletes children before their directory.
     */
    static void deleteTree(Path p) throws IOException {
        if (Files.exists(p)) try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    // ---- the attr/anim swap in the binary APK ----

    static int u16(byte[] b, int o) { return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8; }

    /**
     * Little-endian: the low 16 bits come first, then the high 16 bits.
     */
    static int u32(byte[] b, int o) { return u16(b, o) | u16(b, o + 2) << 16; }

    static void w32(byte[] b, int o, int v) { for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >>> (8 * i)); }

    static void swapAt(byte[] b, int o) { w32(b, o, swap(u32(b, o))); }

    /**
     * Only when dataType (byte o+3) is 1, 2, 7 or 8 is the data word at o+4 passed through swap;
     * other values are left as they are.
     */
    static void swapValue(byte[] b, int o) { // Res_value: size, res0, dataType, data
        int t = b[o + 3] & 0xff;
        if (t == 1 || t == 2 || t == 7 || t == 8) swapAt(b, o + 4);
    }

    /**
     * Copies every entry in order: resources.arsc is rewritten by swapArsc, and an entry whose
     * first two 16-bit words are 3 and 8 is swapped in place by swapXml.
     */
    static void swapApk(Path in, Path outApk) throws IOException {
        try (ZipFile z = new ZipFile(in.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(outApk))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] b = z.getInputStream(e).readAllBytes();
                if (e.getName().equals("resources.arsc")) b = swapArsc(b);
                else if (b.length > 8 && u16(b, 0) == 3 && u16(b, 2) == 8) swapXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream needs the CRC and sizes before a STORED entry is written; for
                // other methods it computes them.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    n.setCrc(crc.getValue());
                    n.setSize(b.length);
                    n.setCompressedSize(b.length);
                }
                zo.putNextEntry(n);
                zo.write(b);
                zo.closeEntry();
            }
        }
    }

    static void swapXml(byte[] b) {
        // Walks the chunks from the end of the file header, stepping by each chunk's own size, and
        // stops once fewer than 8 bytes remain.
        for (int c = u16(b, 2); c + 8 <= b.length; c += u32(b, c + 4)) {
            int type = u16(b, c), h = u16(b, c + 2), size = u32(b, c + 4);
            // In 0x0180 chunks every 32-bit word after the 8-byte header is an id.
            if (type == 0x0180) for (int o = c + 8; o < c + size; o += 4) swapAt(b, o);
            else if (type == 0x0102) {
                // In 0x0102 chunks the extension after the header gives the attribute start, size
                // and count, and each attribute's value lies 12 bytes into it; in 0x0104 chunks
                // the value lies 4 bytes past the header.
                int ext = c + h, start = u16(b, ext + 8), asz = u16(b, ext + 10), n = u16(b, ext + 12);
                for (int i = 0; i < n; i++) swapValue(b, ext + start + i * asz + 12);
            } else if (type == 0x0104) swapValue(b, c + h + 4);
        }
    }

    static byte[] swapArsc(byte[] b) {
        for (int c = u16(b, 2); c < b.length; c += u32(b, c + 4)) {
            // Only 0x0200 chunks are rewritten; the walk steps by each top-level chunk's size.
            if (u16(b, c) != 0x0200) continue;
            // Offset 268 in the chunk holds the offset of its type-name string pool.
            int pkgEnd = c + u32(b, c + 4), types = c + u32(b, c + 268);
            int offs = types + u16(b, types + 2); // type name string offsets: swap the names of types 1 and 3
            // Entries 0 and 2 of the offset array belong to type ids 1 and 3, so exchanging them
            // swaps the two names.
            int t0 = u32(b, offs);
            w32(b, offs, u32(b, offs + 8));
            w32(b, offs + 8, t0);
            List<int[]> chunks = new ArrayList<>(); // start, size, type id
            // Visits the inner chunks after the package header, up to pkgEnd.
            for (int k = c + u16(b, c + 2); k < pkgEnd; k += u32(b, k + 4)) {
                int kind = u16(b, k);
                if (kind == 0x0202 || kind == 0x0201) {
                    int id = b[k + 8] & 0xff;
                    // Type id 1 becomes 3 and 3 becomes 1; the chunk is recorded with its new id
                    // for the reorder below.
                    b[k + 8] = (byte) (id == 1 ? 3 : id == 3 ? 1 : id);
                    chunks.add(new int[]{k, u32(b, k + 4), b[k + 8] & 0xff});
                }
                if (kind != 0x0201) continue;
                // count entry offsets follow the chunk header, with an offset of -1 meaning no
                // entry; entry data starts at the offset stored at k+16.
                int count = u32(b, k + 12), entries = k + u32(b, k + 16);
                for (int i = 0; i < count; i++) {
                    int off = u32(b, k + u16(b, k + 2) + 4 * i);
                    if (off == -1) continue;
                    int e = entries + off, esize = u16(b, e);
                    // With flag bit 1 clear, the entry holds one value right after its header;
                    // with it set, the entry holds a parent id at e+8, a count at e+12 and 12-byte
                    // items, each a name id followed by a value.
                    if ((u16(b, e + 2) & 1) == 0) { swapValue(b, e + esize); continue; }
                    swapAt(b, e + 8); // parent
                    for (int m = 0, n = u32(b, e + 12); m < n; m++) {
                        swapAt(b, e + esize + 12 * m);
                        swapValue(b, e + esize + 12 * m + 4);
                    }
                }
            }
            // keep the type chunks in type id order
            if (!chunks.isEmpty()) {
                // The chunks are copied into a separate buffer first, since writing in place would
                // overwrite chunks not yet read; Stream.sorted is stable, so chunks with the same
                // type id keep their order. The sorted chunks are placed back starting at the
                // first recorded chunk.
                int from = chunks.get(0)[0];
                ByteArrayOutputStream sorted = new ByteArrayOutputStream();
                chunks.stream().sorted(Comparator.comparingInt(x -> x[2])).forEach(x -> sorted.write(b, x[0], x[1]));
                byte[] s = sorted.toByteArray();
                System.arraycopy(s, 0, b, from, s.length);
            }
        }
        // The array is changed in place and returned.
        return b;
    }
}
