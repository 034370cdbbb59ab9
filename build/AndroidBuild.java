/*
 * main's order matters: both AAR sets are unpacked first because aapt's -S list comes from the
 * unpacked main folders. aapt then writes the R.txt that writeLibraryR reads for each main AAR.
 * The properties file comes last and names what aapt wrote. symbols parses both the app's R.txt
 * and each library's R.txt. Any I/O error or aapt failure ends the run with an exception.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build (run by antrun as `java build/AndroidBuild.java <basedir> <target>`):
 * unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
 * runs aapt over the app's and the libraries' resources, writes one R class per library package
 * with the app's ids, and writes the config Robolectric reads to find the manifest and resources.
 */
public class AndroidBuild {
    /**
     * aapt links against this file with -I so that android: references resolve; the path is fixed.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * This is also the package whose R aapt itself writes into gen, so writeLibraryR skips any
     * library that declares it.
     */
    static final String APP_PACKAGE = "com.quarolin.walkercoin";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory and args[1] the build output directory; neither is
        // checked.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path android = target.resolve("android");
        // Only the main AARs' folders feed aapt and writeLibraryR; test AARs add classes only.
        // Both sets unpack into the same aar folder, so a file name present in both maps to one
        // directory.
        List<Path> mainAars = unpackAll(android.resolve("aar-main"), android.resolve("aar"), target.resolve("classes"));
        unpackAll(android.resolve("aar-test"), android.resolve("aar"), target.resolve("test-classes"));

        Path gen = target.resolve("generated-sources/android-r");
        Files.createDirectories(gen);
        // -J with -m writes the app's R.java under package folders in gen, -F writes the resource
        // APK, and --output-text-symbols writes the R.txt read below. The app's res comes first
        // and aapt takes the first match, so app resources override library ones;
        // --auto-add-overlay lets the later folders add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", android.resolve("resources.ap_").toString(),
                "--output-text-symbols", android.toString(), "-S", base.resolve("src/main/res").toString()));
        // Libraries are added in sorted file-name order, and one without a res folder adds no -S.
        for (Path aar : mainAars) {
            if (Files.isDirectory(aar.resolve("res"))) {
                cmd.add("-S");
                cmd.add(aar.resolve("res").toString());
            }
        }
        // stderr joins stdout and is read to the end before waitFor, so the child can't stall on a
        // full pipe and a failure message includes everything it printed.
        Process aapt = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed:\n" + output);
        }

        // Keys look like "id name". Without an R.txt the map is empty, and each library R is then
        // written with no nested classes.
        Map<String, String> appSymbols = symbols(android.resolve("R.txt"));
        for (Path aar : mainAars) {
            writeLibraryR(aar, appSymbols, gen);
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Unzips each AAR into its own folder and copies its classes.jar and libs/*.jar into classes. */
    static List<Path> unpackAll(Path aarDir, Path unpackDir, Path classes) throws IOException {
        List<Path> result = new ArrayList<>();
        // A missing folder, such as when there are no test AARs, yields an empty list.
        if (!Files.isDirectory(aarDir)) {
            return result;
        }
        List<Path> aars;
        try (Stream<Path> files = Files.list(aarDir)) {
            // Sorting fixes the -S order and decides which jar wins when two hold the same path,
            // since later copies overwrite earlier ones.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // This drops the four characters of ".aar", so "lib.aar" unpacks into the folder
            // "lib".
            Path dir = unpackDir.resolve(name.substring(0, name.length() - 4));
            unzip(Files.newInputStream(aar), dir);
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            // The result holds unpack folders, not jar paths; callers look inside them for res,
            // R.txt and the manifest.
            result.add(dir);
        }
        return result;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // normalize plus startsWith skips names that climb out of dir, such as "../x".
                // Each jar's MANIFEST.MF is skipped so the manifests of merged jars don't
                // overwrite one another in classes.
                if (!out.startsWith(dir) || entry.getName().equals("META-INF/MANIFEST.MF")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** R.txt lines ("int id name 0x7f..." or "int[] styleable Name { ... }") keyed by "type name". */
    static Map<String, String> symbols(Path rTxt) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (!Files.exists(rTxt)) {
            return map;
        }
        for (String line : Files.readAllLines(rTxt)) {
            // Limit 4 keeps the value whole: "int[] styleable Name { 0x7f01, 0x7f02 }" gives the
            // key "styleable Name" and the value "{ 0x7f01, 0x7f02 }". Shorter lines are ignored,
            // and a repeated key keeps its last line.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                map.put(parts[1] + " " + parts[2], line);
            }
        }
        return map;
    }

    /** Writes <library package>.R holding the library's symbols with the ids the app's table gave them. */
    static void writeLibraryR(Path aar, Map<String, String> appSymbols, Path gen) throws IOException {
        Path manifest = aar.resolve("AndroidManifest.xml");
        if (!Files.exists(manifest) || !Files.exists(aar.resolve("R.txt"))) {
            return;
        }
        // This takes the first package="..." in the manifest text, found by regex rather than by
        // XML parsing.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find() || m.group(1).equals(APP_PACKAGE)) {
            return;
        }
        String pkg = m.group(1);
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        // The loop walks the library's own symbols but takes each line from the app's table, so
        // names come from the library and ids from the app; names the app lacks are dropped.
        for (String key : symbols(aar.resolve("R.txt")).keySet()) {
            String line = appSymbols.get(key);
            if (line == null) {
                continue;
            }
            String[] parts = line.split(" ", 4);
            String javaType = parts[0].equals("int[]") ? "int[]" : "int";
            String value = parts[3].trim();
            // There is one nested class per resource type, in first-seen order. For example, "int
            // id name 0x7f01" becomes "public static final int name = 0x7f01;" inside class id,
            // and a styleable's brace list serves as an array initializer.
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> src.append("  public static final class ").append(type).append(" {\n")
                .append(body).append("  }\n"));
        src.append("}\n");
        // A package a.b is written to gen/a/b/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString());
    }
}
