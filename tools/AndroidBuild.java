// Build step run by the pom (antrun, phase generate-sources) with the JDK's single-file launcher.
// 1. Unzips each AAR of target/aar-files into target/aars/<name>/ and merges its classes.jar (and libs/*.jar)
//    into target/classes (androidx.test.* into target/test-classes: Robolectric's test-only AARs).
// 2. Runs Debian's aapt on src/main/res and every AAR's res, writing R.java for the app and each library
//    package, and the resource APK that Robolectric loads, then Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path aarFiles = target.resolve("aar-files"), aars = target.resolve("aars");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        File[] files = aarFiles.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(files);
        for (File aar : files) {
            Path dir = aars.resolve(aar.getName().replaceAll("\\.aar$", ""));
            if (!Files.exists(dir) || Files.getLastModifiedTime(dir).toMillis() < aar.lastModified()) unzip(aar.toPath(), dir);
            Path classesOut = target.resolve(aar.getName().startsWith("androidx.test") ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { for (Path j : s) jars.add(j); }
            for (Path j : jars) unzipClasses(j, classesOut);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && res.toFile().list().length > 0) resDirs.add(res.toString());
            Path manifest = dir.resolve("AndroidManifest.xml");
            if ((resDirs.contains(res.toString()) || Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0)
                    && Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.qh.tesla.pad.qh_tesla_pad\n").getBytes("UTF-8"));
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }
}
