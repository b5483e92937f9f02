/*
 * Builds, on a plain JDK, the sources, classes and resources an Android app needs, and main runs
 * every step in a fixed order. AAR dependencies are unpacked once each, with marker files under
 * target. Their class files have support-library names rewritten, and their res trees are edited
 * so aapt v1 accepts them. The attribute set loaded from the framework apk decides which android:
 * attributes survive those edits. resources then pins the ids of the hand-written R classes
 * through a generated public.xml and runs aapt over own and library res. It writes an R for each
 * library package from aapt's symbol values and compiles them all into target/classes. The static
 * paths and frameworkAttrs are shared state, so loadFrameworkAttrs must run before any res is
 * rewritten.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (JDK only). Arguments: the project's
 * base directory and the framework-res.apk that aapt links against.
 * 1. The AARs listed by dependency:build-classpath: classes.jar and libs/*.jar into target/classes
 *    (test-only AARs into target/test-classes); their res rewritten for Debian's aapt v1.
 * 2. res/values/public.xml from the hand-written R classes, for the names that res/ holds, so the
 *    first commit's numeric ids keep their values (attr excepted: aapt v1 wants attr as type 0x01).
 * 3. aapt: the binary resources for Robolectric (target/resources.ap_), R for com.dravera.ex and the
 *    own packages; R for each AAR package from its R.txt with aapt's values; all compiled to target/classes.
 * 4. src/main/java copied to target/gen-src (stubs/java to target/gen-stubs, src/test/java to target/gen-test)
 *    less the hand-written R classes and the files in left-out.txt.
 * 5. stubs/native/native-lib.c compiled with gcc to target/native.
 * 6. target/hosts: the hosts file that points the program at the server's stand-in (third argument: its address).
 */
public class Prep {
    /**
     * Set once by main from the first argument; every other method resolves its paths against
     * these, so none may run before main.
     */
    static Path base, target, classes, testClasses;
    /**
     * Paths relative to src/main/java: copySources leaves them out of the copied trees, and
     * publicXml reads their int fields, in this order, as the ids to pin.
     */
    static final String[] OWN_R = {
        "com/dravera/ex/R.java", "com/dravera/ex/R.2.java", "com/dravera/ex/R.3.java", "com/dravera/ex/R.4.java",
        "com/ice/work/lib/R.java", "com/valdanix/meet/R.java", "com/dravera/klinelib/R.java", "com/dravera/finger/R.java",
        "zendesk/ui/compose/android/R.java", "com/google/accompanist/drawablepainter/R.java"};
    /**
     * Colon-separated because aapt's --extra-packages takes that form; resources also splits it on
     * ':' so that no separate library R is written for these packages.
     */
    static final String OWN_PACKAGES = "com.ice.work.lib:com.valdanix.meet:com.dravera.klinelib:com.dravera.finger:"
        + "zendesk.ui.compose.android:com.google.accompanist.drawablepainter:com.just.agentweb.download";
    /**
     * Filled by loadFrameworkAttrs and read by fixStyleables, dropUnknownStyleItems and
     * dropUnknownAndroidAttrs; if it were empty, those would rename or drop every android:
     * attribute they meet.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    /**
     * Order matters: stale classes go before anything lands in target/classes, and frameworkAttrs
     * is loaded before unpackRes rewrites res. The AAR list is complete before resources, which
     * needs every library res folder.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        classes = target.resolve("classes");
        testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        dropStaleClasses();
        loadFrameworkAttrs(Paths.get(args[1]));
        List<Path> main = readList(target.resolve("aars-main.txt"));
        List<Path> test = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists is unpacked only into target/classes, since removeAll drops from
        // the test list every entry also in main.
        test.removeAll(main);
        // Test-only AARs contribute classes only; their res never reach aapt.
        for (Path aar : test) unpackClasses(aar, testClasses);
        List<Aar> aars = new ArrayList<>();
        for (Path aar : main) {
            unpackClasses(aar, classes);
            // unpackRes also returns the package name and R.txt path that resources needs to write
            // that library's R.
            aars.add(unpackRes(aar));
        }
        copySources();
        resources(Paths.get(args[1]), aars, base.resolve("src/main/AndroidManifest.xml"));
        nativeLib();
        // Without a third argument the loopback address is kept, so the replace in hostsFile
        // leaves the text unchanged.
        hostsFile(args.length > 2 ? args[2] : "127.0.0.1");
    }

    /** target/hosts: stubs/server/hosts with the stand-in's loopback address (-Dstandin.addr). */
    static void hostsFile(String addr) throws IOException {
        Path hosts = base.resolve("stubs/server/hosts");
        if (Files.exists(hosts)) Files.writeString(target.resolve("hosts"), Files.readString(hosts).replace("127.0.0.1 ", addr + " "));
    }

    /** Classes compiled earlier from the own sources (and R), so that a file left out since then
     *  can't be satisfied by its old class: each source folder's classes are deleted before compiling. */
    static void dropStaleClasses() throws IOException {
        // Each pair maps a source root to the output folder its classes are compiled into; the
        // stubs roots share their output folders with the real roots.
        String[][] roots = {{"src/main/java", "classes"}, {"stubs/java", "classes"}, {"src/test/java", "test-classes"}, {"stubs/server/java", "test-classes"}};
        for (String[] r : roots) {
            Path src = base.resolve(r[0]);
            if (!Files.isDirectory(src)) continue;
            List<Path> dirs;
            // Every package folder of the source tree is matched with the same relative folder in
            // the output; only .class files directly inside it are deleted, and list yields
            // nothing for an output folder not created yet.
            try (Stream<Path> s = Files.walk(src)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
            for (Path d : dirs)
                for (Path c : list(target.resolve(r[1]).resolve(src.relativize(d).toString())))
                    if (c.toString().endsWith(".class")) Files.delete(c);
        }
    }

    /** The framework's attributes, to know which android: attributes aapt v1 takes. */
    static void loadFrameworkAttrs(Path framework) throws Exception {
        // Stderr is merged into stdout so one read drains the process; reading everything before
        // waitFor keeps a full pipe from blocking it.
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        // Any android:attr/name anywhere in the dump adds name; repeats collapse in the set.
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) frameworkAttrs.add(m.group(1));
        p.waitFor();
    }

    /**
     * The file holds one line of entries split on the platform path separator; a missing file
     * gives an empty list, and blank entries are skipped.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) out.add(Paths.get(s.trim()));
        return out;
    }

    /**
     * Example: a path ending in foo-1.2.aar gives foo-1.2; a name without .aar stays whole.
     */
    static String stem(Path aar) {
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    /** classes.jar and libs/*.jar of an AAR, unzipped into dir (once per AAR). */
    static void unpackClasses(Path aar, Path dir) throws IOException {
        // One marker per AAR and destination folder, e.g. foo-1.2@classes, so the same AAR can be
        // unpacked once into classes and once into test-classes; deleting target/aar-marks2 forces
        // a new unpack.
        Path mark = target.resolve("aar-marks2").resolve(stem(aar) + "@" + dir.getFileName());
        if (Files.exists(mark)) return;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only classes.jar at the root and jars under libs/ are taken; the tag joins the
                // stem and the entry path with / turned to -, e.g. foo-1.2-libs-bar.jar.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                    try (InputStream in = zip.getInputStream(e)) { unzipJar(in, dir, stem(aar) + "-" + n.replace('/', '-')); }
            }
        }
        Files.createDirectories(mark.getParent());
        // Written only after every jar is extracted, so an unpack that throws leaves no marker and
        // runs again next build.
        Files.writeString(mark, "");
    }

    /** tag names the jar: its META-INF/*.kotlin_module (kotlinc finds top-level functions through it) is kept as META-INF/tag.kotlin_module. */
    static void unzipJar(InputStream in, Path dir, String tag) throws IOException {
        // Not closed here, because closing it would close the caller's entry stream, which the
        // caller's try already closes.
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String name = e.getName();
            // Each jar gets its own module file name, so jars unpacked into the same folder don't
            // overwrite each other's; tag foo-1.2-classes.jar gives
            // META-INF/foo-1.2-classes.jar.kotlin_module.
            if (name.startsWith("META-INF/") && name.endsWith(".kotlin_module")) name = "META-INF/" + tag + ".kotlin_module";
            else if (e.isDirectory() || name.startsWith("META-INF/") && !name.startsWith("META-INF/services/")) continue;
            Path out = dir.resolve(name).normalize();
            // Entries whose normalized path leaves dir, for example through ../, are skipped.
            if (!out.startsWith(dir)) continue;
            Files.createDirectories(out.getParent());
            // The original entry name is tested, so a renamed module file isn't taken for a class;
            // Files.write truncates an existing file just as REPLACE_EXISTING does for the rest.
            if (e.getName().endsWith(".class")) Files.write(out, jetify(z.readAllBytes()));
            else Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Old support-library names some AARs still use (refresh-layout 2.0.5) and their androidx names. */
    static final String[][] JETIFY = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    /** A class file with the support-library names of its constant pool rewritten to androidx (what jetifier does). */
    static byte[] jetify(byte[] b) throws IOException {
        // ISO-8859-1 maps each byte to one char, so the ASCII text is found in the raw bytes; a
        // class without it comes back as the same array, untouched.
        if (!new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) return b;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        // The magic number and the minor and major version words are copied unchanged.
        out.writeInt(in.readInt()); out.writeInt(in.readInt());
        // The pool count is one more than the number of slots used, since index 0 is unused; hence
        // the loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 is a modified-UTF-8 string, the encoding readUTF and writeUTF use, so
                // names and descriptors are rewritten with their length recomputed. The rules
                // apply in table order, so a specific name such as ViewPager must come before its
                // package prefix.
                case 1: { String s = in.readUTF(); for (String[] m : JETIFY) s = s.replace(m[0], m[1]); out.writeUTF(s); break; }
                // Long and double entries occupy two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Tags whose body is four bytes: int, float, and the pairs of two-byte indexes in
                // member refs, name-and-type and dynamic entries.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Method handle: a one-byte kind and a two-byte reference index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Tags with a single two-byte index: class, string, method type, module and
                // package.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // An entry of unknown size can't be stepped over, so the class is rejected instead
                // of copied wrongly.
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied byte for byte; fields, methods and attributes reach
        // names only through pool indexes, so they need no change.
        in.transferTo(out);
        return bos.toByteArray();
    }

    /**
     * pkg stays null when the manifest is missing or has no package attribute, and resources then
     * writes no R for that AAR.
     */
    static class Aar {
        String pkg; Path res; Path rtxt;
    }

    /** The AAR's package, R.txt and res, the res rewritten to what aapt v1 reads. */
    static Aar unpackRes(Path aar) throws IOException {
        Aar a = new Aar();
        // target/aar/<stem> holds this AAR's res and R.txt.
        Path dir = target.resolve("aar").resolve(stem(aar));
        a.res = dir.resolve("res");
        a.rtxt = dir.resolve("R.txt");
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry m = zip.getEntry("AndroidManifest.xml");
            if (m != null) {
                String text = new String(zip.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8);
                Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                // Takes the first package="..." in the manifest text, found by regex and not by
                // XML parsing.
                if (p.find()) a.pkg = p.group(1);
            }
            // The package is read on every run, but extraction and rewriting happen only while the
            // folder doesn't exist; deleting it redoes both.
            if (Files.exists(dir)) return a;
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory() || !(n.startsWith("res/") || n.equals("R.txt"))) continue;
                Path out = dir.resolve(n).normalize();
                Files.createDirectories(out.getParent());
                // Without REPLACE_EXISTING, a second entry with the same name throws.
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out); }
            }
        }
        // The rewrite edits the extracted files in place, once, right after extraction.
        if (Files.isDirectory(a.res)) rewriteRes(a.res);
        return a;
    }

    /**
     * Captures the API-level suffix of a folder name, e.g. values-v31 gives 31.
     */
    static final Pattern VERSIONED = Pattern.compile("-v(\\d+)$");

    /**
     * Runs in two passes. The first deletes folders for API levels above 29 and collects every
     * macro from values folders. The second edits each XML file with all collected macros, so a
     * reference resolves whatever folder defines the macro.
     */
    static void rewriteRes(Path res) throws IOException {
        List<Path> folders;
        try (Stream<Path> s = Files.list(res)) { folders = s.collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path f : folders) {
            Matcher v = VERSIONED.matcher(f.getFileName().toString());
            // Example: drawable-v31 is deleted, while drawable-v29 and drawable stay.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) { deleteTree(f); continue; }
            if (f.getFileName().toString().startsWith("values"))
                for (Path x : list(f)) {
                    // A macro body may hold no child tags; a later definition of the same name
                    // replaces an earlier one.
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(x));
                    while (m.find()) macros.put(m.group(1), m.group(2));
                }
        }
        // Listed again, since the first pass may have deleted folders.
        for (Path f : list(res)) {
            String folder = f.getFileName().toString();
            for (Path x : list(f)) {
                if (!x.toString().endsWith(".xml")) continue;
                // The AAR's own public.xml is removed so its declarations don't clash with the
                // public.xml that resources writes.
                if (folder.startsWith("values") && x.getFileName().toString().equals("public.xml")) { Files.delete(x); continue; }
                String t = Files.readString(x), o = t;
                for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey(), e.getValue());
                // The references are replaced first, so the definitions can then be dropped.
                t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // Each block is removed whole; (?s) with a lazy match lets it span lines and still
                // stop at its own closing tag.
                t = t.replaceAll("(?s)<overlayable.*?</overlayable>", "").replaceAll("(?s)<staging-public-group.*?</staging-public-group>", "");
                if (folder.startsWith("values")) {
                    // Both forms of id declaration, self-closing and empty, become items of type
                    // id.
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // A dimen whose value ends in %, e.g. 50%, becomes an item of type dimen.
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                    t = fixStyleables(t);
                    t = dropUnknownStyleItems(t);
                } else {
                    // In layouts, @id/ references become @+id/, so every id a layout uses is also
                    // declared there.
                    if (folder.startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
                    // Outside values folders, android: attributes missing from frameworkAttrs are
                    // removed.
                    t = dropUnknownAndroidAttrs(t);
                }
                // A file is written back only if some edit changed it.
                if (!t.equals(o)) Files.writeString(x, t);
            }
        }
    }

    /**
     * In each declare-styleable block, an attr named android:x whose x is a framework attribute
     * keeps its name and loses its format, reusing the framework's definition. Otherwise it loses
     * the android: prefix and becomes a local attr. Example: when foo is unknown, <attr
     * name="android:foo" format="color"/> becomes <attr name="foo" format="color"/>.
     */
    static String fixStyleables(String t) {
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String block = m.group();
            Matcher a = Pattern.compile("<attr ([^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/?)>").matcher(block);
            StringBuilder b = new StringBuilder();
            while (a.find()) {
                String name = a.group(2), rest = a.group(1) + a.group(3);
                String rep = frameworkAttrs.contains(name)
                    ? "<attr name=\"android:" + name + "\" " + rest.replaceAll("\\s*format=\"[^\"]*\"", "").trim() + a.group(4) + ">"
                    : "<attr name=\"" + name + "\" " + rest.trim() + a.group(4) + ">";
                a.appendReplacement(b, Matcher.quoteReplacement(rep));
            }
            a.appendTail(b);
            // quoteReplacement keeps any $ or backslash in the block literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String dropUnknownStyleItems(String t) {
        // A style item for an unknown android: attribute is removed whole; only items with plain
        // text content match, and others stay.
        return Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>").matcher(t)
            .replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
    }

    static String dropUnknownAndroidAttrs(String t) {
        // The attribute goes with its leading whitespace, e.g. ' android:foo="1"' vanishes when
        // foo is not in frameworkAttrs.
        return Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(t)
            .replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Sorted, so every run visits files in the same order; a missing path or non-folder gives
        // an empty list.
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each folder is empty when it is
            // deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    /** src/main/java less the hand-written R classes and left-out.txt, to target/gen-src; stubs/java and
     *  src/test/java likewise to target/gen-stubs and target/gen-test. */
    static void copySources() throws IOException {
        // Keys are paths relative to the base directory, the form left-out.txt uses.
        Set<String> skip = new HashSet<>();
        for (String r : OWN_R) skip.add("src/main/java/" + r);
        Path left = base.resolve("left-out.txt");
        if (Files.exists(left))
            for (String line : Files.readAllLines(left)) {
                String s = line.trim();
                // Only the first whitespace-separated word of a line counts, so text after the
                // path is ignored; blank lines and lines starting with # are skipped.
                if (!s.isEmpty() && !s.startsWith("#")) skip.add(s.split("\\s+")[0]);
            }
        copyTree(base.resolve("src/main/java"), target.resolve("gen-src"), skip);
        // The same skip set serves all three trees, so stubs and tests can be left out only
        // through left-out.txt entries.
        copyTree(base.resolve("stubs/java"), target.resolve("gen-stubs"), skip);
        copyTree(base.resolve("src/test/java"), target.resolve("gen-test"), skip);
    }

    static void copyTree(Path src, Path gen, Set<String> skip) throws IOException {
        // The output tree is cleared first, so a file deleted from the source or newly listed in
        // skip is gone from it.
        deleteTree(gen);
        Files.createDirectories(gen);
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                if (skip.contains(base.relativize(p).toString())) continue;
                Path out = gen.resolve(src.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out);
            }
        }
    }

    static Path[] ownResDirs() {
        // Only existing folders, with src/main/res before stubs/res.
        return Stream.of(base.resolve("src/main/res"), base.resolve("stubs/res")).filter(Files::isDirectory).toArray(Path[]::new);
    }

    static void resources(Path framework, List<Aar> aars, Path manifest) throws Exception {
        // Without a manifest, no public.xml, resources.ap_ or R classes are produced.
        if (!Files.exists(manifest)) return;
        Path publicRes = target.resolve("public-res/values");
        Files.createDirectories(publicRes);
        List<Path> resDirs = new ArrayList<>(Arrays.asList(ownResDirs()));
        for (Aar a : aars) if (Files.isDirectory(a.res)) resDirs.add(a.res);
        // The ids are pinned against every res folder aapt will see, although publicXml takes new
        // id/ names only from folders under src.
        Files.writeString(publicRes.resolve("public.xml"), publicXml(resDirs));
        Path gen = target.resolve("r-src"), rtxt = target.resolve("rtxt");
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(rtxt);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
            "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(),
            "-F", target.resolve("resources.ap_").toString(), "--output-text-symbols", rtxt.toString(),
            "--extra-packages", OWN_PACKAGES));
        for (Path d : ownResDirs()) { cmd.add("-S"); cmd.add(d.toString()); }
        // The generated public.xml folder goes after the own res folders and before every library
        // res folder.
        cmd.add("-S"); cmd.add(target.resolve("public-res").toString());
        for (Aar a : aars) if (Files.isDirectory(a.res)) { cmd.add("-S"); cmd.add(a.res.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // aapt's output is read fully before waitFor and printed only on failure.
        if (p.waitFor() != 0) { System.err.println(out); throw new IllegalStateException("aapt failed"); }
        // R of each AAR package from its own R.txt, with aapt's values
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(rtxt.resolve("R.txt"))) {
            // An R.txt line is Java type, resource type, name and value, e.g. int string app_name
            // 0x7f0e001b; the limit of 4 keeps a styleable array such as { 0x7f040001, 0x7f040002
            // } whole as the value.
            String[] f = line.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        // done starts with the packages aapt already wrote R for, plus the app package; add
        // returns false for those and for a package met a second time, so each package gets one R.
        Set<String> done = new HashSet<>(Arrays.asList(OWN_PACKAGES.split(":")));
        done.add("com.dravera.ex");
        for (Aar a : aars) {
            if (a.pkg == null || !Files.exists(a.rtxt) || !done.add(a.pkg)) continue;
            writeLibraryR(a, values, gen);
        }
        List<File> files;
        // aapt's R sources and the library R sources are compiled together in one javac call.
        try (Stream<Path> s = Files.walk(gen)) { files = s.filter(x -> x.toString().endsWith(".java")).map(Path::toFile).collect(Collectors.toList()); }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "-encoding", "UTF-8", "--release", "17"),
                null, fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
    }

    /**
     * Keeps only the names in the AAR's own R.txt, but takes each value from aapt's merged R.txt;
     * a name aapt didn't produce is dropped. Example: int[] styleable Foo with value { 0x7f010000
     * } gives public static int[] Foo = new int[]{ 0x7f010000 }.
     */
    static void writeLibraryR(Aar a, Map<String, String> values, Path gen) throws IOException {
        // The TreeMap sorts the inner classes by resource type.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(a.rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String v = values.get(f[1] + " " + f[2]);
            // An index name like Foo_android_bar is retried as Foo_bar, the name aapt gives once
            // fixStyleables has stripped the android: prefix from the attr.
            if (v == null && f[1].equals("styleable")) v = values.get(f[1] + " " + f[2].replace("_android_", "_"));
            if (v == null) continue;
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                .append("    public static ").append(f[0].equals("int[]") ? "int[] " : "int ").append(f[2]).append(" = ")
                .append(f[0].equals("int[]") ? "new int[]" : "").append(v).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + a.pkg + ";\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        sb.append("}\n");
        Path out = gen.resolve(a.pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
    }

    /** public.xml pinning the hand-written R ids of every name that the res folders hold. */
    static String publicXml(List<Path> resDirs) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        Path src = base.resolve("src/main/java");
        // Per line, a class declaration other than R sets the current type, and an int field after
        // it records its value. Example: app_name = 0x7f0e001b under class string gives
        // string/app_name; putIfAbsent lets the earliest file in OWN_R win.
        Pattern cls = Pattern.compile("class (\\w+)\\s*\\{"), field = Pattern.compile("public static (?:final )?int (\\w+) = (-?\\d+|0x[0-9a-fA-F]+);");
        for (String r : OWN_R) {
            Path f = src.resolve(r);
            if (!Files.exists(f)) continue;
            String type = null;
            for (String line : Files.readAllLines(f)) {
                Matcher c = cls.matcher(line);
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher m = field.matcher(line);
                // attr ids aren't pinned, and styleable entries are array indexes rather than
                // resource ids.
                if (m.find() && type != null && !type.equals("attr") && !type.equals("styleable"))
                    ids.putIfAbsent(type + "/" + m.group(1), m.group(2));
            }
        }
        // Keys use the Java field form; the value keeps the name as written, e.g. style/Theme_Foo
        // maps to Theme.Foo.
        Map<String, String> held = new TreeMap<>(); // type/field -> resource name
        Pattern named = Pattern.compile("<(string|color|dimen|style|integer|bool|array|string-array|integer-array|plurals|drawable|fraction|item)\\s+([^>]*?)name=\"([^\"]+)\"([^>]*)>");
        Pattern newId = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");
        for (Path res : resDirs)
            for (Path folder : list(res)) {
                // The folder type is the text before the first -, e.g. drawable-xhdpi gives
                // drawable.
                String ftype = folder.getFileName().toString().split("-")[0];
                for (Path x : list(folder)) {
                    // Everything from the first dot is cut, e.g. bg.9.png gives bg.
                    String name = x.getFileName().toString().replaceAll("\\..*$", "");
                    // Every file in a folder other than values defines a resource of the folder's
                    // type.
                    if (!ftype.equals("values")) held.putIfAbsent(ftype + "/" + name, name);
                    if (!x.toString().endsWith(".xml")) continue;
                    String t = Files.readString(x);
                    Matcher n = newId.matcher(t);
                    while (n.find() && res.startsWith(base.resolve("src"))) held.putIfAbsent("id/" + n.group(1), n.group(1));
                    if (!ftype.equals("values")) continue;
                    Matcher m = named.matcher(t);
                    while (m.find()) {
                        String type = m.group(1);
                        // string-array and integer-array both belong to type array.
                        if (type.endsWith("array")) type = "array";
                        if (type.equals("item")) {
                            // An item needs a type attribute before or after its name; without one
                            // it is skipped.
                            Matcher ty = Pattern.compile("type=\"([^\"]+)\"").matcher(m.group(2) + m.group(4));
                            if (!ty.find()) continue;
                            type = ty.group(1);
                        }
                        // Dots become underscores in the key, so it matches the R field name,
                        // while the written name keeps its dots.
                        held.putIfAbsent(type + "/" + m.group(3).replace('.', '_'), m.group(3));
                    }
                }
            }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, String> e : ids.entrySet()) {
            String name = held.get(e.getKey());
            // Only fields whose names some res folder holds are pinned, so ids of vanished
            // resources are left to aapt.
            if (name == null) continue;
            // Decimal values are accepted too; the mask keeps a negative int as its unsigned bits.
            // Example: 2131623963 prints as 0x7f0e001b, and -2130706431 prints as 0x81000001.
            long id = e.getValue().startsWith("0x") ? Long.parseLong(e.getValue().substring(2), 16) : Long.parseLong(e.getValue());
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", e.getKey().split("/")[0], name, id & 0xffffffffL));
            if (e.getKey().startsWith("id/")) sb.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); // aapt v1: a public id must be defined in values
        }
        return sb.append("</resources>\n").toString();
    }

    static void nativeLib() throws Exception {
        Path c = base.resolve("stubs/native/native-lib.c");
        if (!Files.exists(c)) return;
        Path out = target.resolve("native/libnative-lib.so");
        // Skipped while the library is newer than the source; equal times cause a rebuild.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(c)) > 0) return;
        Files.createDirectories(out.getParent());
        String home = System.getProperty("java.home");
        // The two include folders under java.home supply jni.h and its Linux-specific companion;
        // inheritIO shows gcc's messages in the build output.
        Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-O2", "-I" + home + "/include", "-I" + home + "/include/linux",
            "-o", out.toString(), c.toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("gcc failed on " + c);
    }
}
