/*
 * Asks the app's class loader for every resource root that matches the package path, then collects
 * class names from each root. For a jar root it scans all the jar's entries; for a folder root it
 * lists that folder's files. The names from all roots go into one set, so a class found twice is
 * listed once. Only direct members of the package are returned, and an I/O failure on any root
 * propagates to the caller.
 */
package com.lanrato.riversdk.support;

import android.content.Context;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The names of the classes of a package, as the app's class loader finds them in folders and jars.
 */
public class ClassFinder {

    public static Set<String> getClassNames(Context context, String packageName) throws Exception {
        Set<String> names = new HashSet<>();
        // The package com.a becomes com/a, the form that resource lookup and jar entry names use.
        String path = packageName.replace('.', '/');
        Enumeration<URL> roots = context.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            URLConnection connection = root.openConnection();
            if (connection instanceof JarURLConnection) {
                try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        // This keeps only direct entries: for the path com/a, com/a/B.class
                        // passes, but com/a/b/C.class fails because a slash follows position
                        // path.length()+1.
                        if (entry.startsWith(path + "/") && entry.endsWith(".class") && entry.indexOf('/', path.length() + 1) < 0) {
                            // Removing the six characters of ".class" and turning slashes into
                            // dots makes com/a/B.class into com.a.B; nested classes such as B$1
                            // are kept as well.
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                }
            } else {
                // The URL's file part is percent-encoded, so a space arrives as %20 and has to be
                // decoded before it names a real folder.
                File[] files = new File(URLDecoder.decode(root.getFile(), "UTF-8")).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".class")) {
                            names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                        }
                    }
                }
            }
        }
        return names;
    }
}
