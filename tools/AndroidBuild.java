// Build step run by the pom (antrun, phase generate-sources) with the JDK's single-file launcher.
// 1. Unzips each AAR of target/aar-files into target/aars/<name>/ and merges its classes.jar (and libs/*.jar)
//    into target/classes (androidx.test.* into target/test-classes: Robolectric's test-only AARs).
// 2. Runs Debian's aapt on src/main/res and every AAR's res, writing R.java for the app and each library
//    package, and the resource APK that Robolectric loads, then Robolectric's test_config.properties.
// 3. (args[1], the android-all jar) Writes a compile-time view of android.content.Context and ContextWrapper
//    into target/classes without their hidden `int getUserId()`, which the public SDK does not show and which
//    clashes with AppContext's own `String getUserId()`. javac reads target/classes before android-all;
//    Robolectric loads the framework from the android-all jar first, so the run is unchanged.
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
            // The AAR is unpacked again only when its folder is missing or has an older
            // modification time than the .aar file, so unchanged AARs are not extracted on every
            // build.
            if (!Files.exists(dir) || Files.getLastModifiedTime(dir).toMillis() < aar.lastModified()) unzip(aar.toPath(), dir);
            // The choice goes by the file name alone. For example, "androidx.test.core.aar" sends
            // its classes to test-classes, and any other name sends them to classes.
            Path classesOut = target.resolve(aar.getName().startsWith("androidx.test") ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (DirectoryStream<Path> s = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { for (Path j : s) jars.add(j); }
            for (Path j : jars) unzipClasses(j, classesOut);
            Path res = dir.resolve("res");
            // A res folder with no entries is not passed to aapt, so only libraries that actually
            // carry resources get a -S argument.
            if (Files.isDirectory(res) && res.toFile().list().length > 0) resDirs.add(res.toString());
            Path manifest = dir.resolve("AndroidManifest.xml");
            // && binds tighter than ||, so the condition is (res was added, or R.txt exists and is
            // non-empty) and the manifest exists. A library with only a non-empty R.txt still gets
            // its package named.
            if ((resDirs.contains(res.toString()) || Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0)
                    && Files.exists(manifest)) {
                // Only the first package="..." attribute in the manifest text is taken, and the
                // manifest is not parsed as XML.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The app's own res comes first with -S, and the library folders are added after it.
        // --auto-add-overlay lets those later folders add resources the app does not declare.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The build stops here when aapt exits with a non-zero code, so the properties file is
        // never written against a resource APK that is missing or out of date.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.qh.tesla.pad.qh_tesla_pad\n").getBytes("UTF-8"));
        // The second argument is optional. With only the project path, the Context stubs are not
        // written.
        if (args.length > 1) {
            try (ZipFile androidAll = new ZipFile(args[1])) {
                for (String c : new String[]{"android/content/Context.class", "android/content/ContextWrapper.class"}) {
                    Path out = target.resolve("classes").resolve(c);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = androidAll.getInputStream(androidAll.getEntry(c))) {
                        Files.write(out, withoutMethod(in.readAllBytes(), "getUserId", "()I"));
                    }
                }
            }
        }
    }

    /** The class file without the method of that name and descriptor. */
    static byte[] withoutMethod(byte[] b, String name, String descriptor) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // The magic number and the minor and major version are copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The constant pool count is one more than the number of slots, because indexes start at
        // 1. The utf array is indexed by pool slot so that later name and descriptor indexes can
        // be looked up.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        String[] utf = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 is a Utf8 entry. DataInput's readUTF and writeUTF use the same
                // length-prefixed modified UTF-8 that class files store, so the bytes are written
                // back exactly.
                case 1: utf[i] = in.readUTF(); out.writeUTF(utf[i]); break;
                // Long and Double entries fill two pool slots, so the index skips one extra slot
                // after copying their 8 bytes.
                case 5: case 6: copy(in, out, 8); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                // The entry sizes follow the class file format: 4 bytes for two-index and numeric
                // entries, 3 bytes for MethodHandle, and 2 bytes for the remaining single-index
                // tags.
                case 15: copy(in, out, 3); break;
                default: copy(in, out, 2); break;
            }
        }
        // These are access_flags, this_class and super_class, 2 bytes each.
        copy(in, out, 6);
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        copy(in, out, 2 * interfaces);
        // A null name never equals a pool string, so every field is kept.
        copyMembers(in, out, utf, null, null);
        ByteArrayOutputStream methods = new ByteArrayOutputStream();
        // Methods go to a separate buffer because the real method count is known only after
        // filtering.
        int kept = copyMembers(in, new DataOutputStream(methods), utf, name, descriptor);
        out.writeShort(kept);
        // The first 2 bytes of the buffer hold the original count that copyMembers wrote. They are
        // dropped, since the kept count was written just before.
        out.write(methods.toByteArray(), 2, methods.size() - 2);
        copyAttributes(in, out);
        return buf.toByteArray();
    }

    static int copyMembers(DataInputStream in, DataOutputStream out, String[] utf, String name, String descriptor) throws IOException {
        int count = in.readUnsignedShort(), kept = 0;
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            int access = in.readUnsignedShort(), n = in.readUnsignedShort(), d = in.readUnsignedShort();
            ByteArrayOutputStream member = new ByteArrayOutputStream();
            DataOutputStream m = new DataOutputStream(member);
            m.writeShort(access);
            m.writeShort(n);
            m.writeShort(d);
            // The attributes are read even for a member that will be dropped, so the input stays
            // aligned on the next member.
            copyAttributes(in, m);
            if (utf[n].equals(name) && utf[d].equals(descriptor)) continue;
            out.write(member.toByteArray());
            kept++;
        }
        // This is the number of members actually written. The count at the start of out still
        // holds the original total, which is why withoutMethod cuts it off.
        return kept;
    }

    static void copyAttributes(DataInputStream in, DataOutputStream out) throws IOException {
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            // Attributes are copied as opaque blocks: the name index, the 4-byte length, then that
            // many bytes. Their contents are never read.
            out.writeShort(in.readUnsignedShort());
            int length = in.readInt();
            out.writeInt(length);
            copy(in, out, length);
        }
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        // readFully blocks until all n bytes have been read, and it throws EOFException if the
        // class data ends early.
        in.readFully(b);
        out.write(b);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path would land outside dir, for example "../x", is
                // skipped rather than written.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // ZipInputStream is positioned at the current entry, so Files.copy reads only that
                // entry's data.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // An existing .class file whose modification time is at least the jar's is left
                // alone. Only missing or older files are rewritten, and when several jars hold the
                // same class, the copy already on disk stays.
                if (!out.startsWith(dir) || Files.exists(out)
                        && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(jar)) >= 0) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
