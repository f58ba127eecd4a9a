// Stand-in for the host program's start-up: not part of the plug-in. It starts an in-process
// Equinox framework with every bundle of the class path (the plug-in's own output folder among
// them) so that the plug-in's code runs as its host would run it. Used by the example and the tests.
package org.fenbevo.example;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public final class PlatformLauncher {

    private static Framework framework;

    private PlatformLauncher() {
    }

    /**
     * Starts the framework once; later calls return at once while it runs.
     */
    public static synchronized void start() throws Exception {
        if (framework != null)
            return;
        File area = new File(outputFolder(PlatformLauncher.class).getParentFile(), "platform");
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
        config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put("osgi.instance.area", new File(area, "instance").toURI().toString());
        config.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
        Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        fw.start();
        List<Bundle> bundles = new ArrayList<>();
        Enumeration<URL> manifests = PlatformLauncher.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            URL url = manifests.nextElement();
            Manifest manifest;
            try (InputStream in = url.openStream()) {
                manifest = new Manifest(in);
            }
            String name = manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
            if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi"))
                continue;
            File root = "jar".equals(url.getProtocol())
                    ? new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                    : new File(url.toURI()).getParentFile().getParentFile();
            try {
                bundles.add(fw.getBundleContext().installBundle("reference:" + root.toURI()));
            } catch (Exception e) {
                // a second copy of a bundle already installed
            }
        }
        framework = fw;
        for (Bundle bundle : bundles) {
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null)
                continue;
            try {
                bundle.start();
            } catch (Exception e) {
                // some workbench bundles do not resolve outside a workbench; the plug-in needs none
            }
        }
    }

    /**
     * Stops the framework; the plug-in's preferences and dialog settings are saved on the way.
     */
    public static synchronized void stop() throws Exception {
        if (framework == null)
            return;
        framework.stop();
        framework.waitForStop(30000);
        framework = null;
    }

    static File outputFolder(Class<?> type) {
        CodeSource source = type.getProtectionDomain().getCodeSource();
        try {
            return new File(source.getLocation().toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tells the framework which installed bundle a class of the class path belongs to: the one
     * installed from the class's jar or folder. Registered in META-INF/services.
     */
    public static class BundleFinder implements FrameworkUtilHelper {
        @Override
        public Optional<Bundle> getBundle(Class<?> classFromBundle) {
            Framework fw = framework;
            if (fw == null || classFromBundle.getProtectionDomain().getCodeSource() == null)
                return Optional.empty();
            String location = "reference:" + outputFolder(classFromBundle).toURI();
            for (Bundle bundle : fw.getBundleContext().getBundles()) {
                if (location.equals(bundle.getLocation()))
                    return Optional.of(bundle);
            }
            return Optional.empty();
        }
    }
}
