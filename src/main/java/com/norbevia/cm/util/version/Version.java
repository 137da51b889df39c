/*
 * Reads the implementation title and version that a class's package reports, and splits the
 * version into a main part and an optional extended part. The static getVersion factory is the
 * only way to build an instance, and parsing happens once in the constructor. The main method
 * prints these values for the named classes, or for this class when no names are given.
 */
package com.norbevia.cm.util.version;

import java.util.ArrayList;
import java.util.List;

/**
 * Version representation.
 * 
 * The implementation version is read as "version (extended version)",
 * where the part in parentheses is optional.
 */
public class Version {
	private String versionNumber;
	private String extendedVersionNumber;
	private String title;

	private Version(String implementationTitle, String implementationVersion) {
		title = implementationTitle;
		parseImplementationVersion(implementationVersion);
	}

	/**
	 * With a null version, both parts stay null. For "1.2 (b34)", the text before " (" gives
	 * "1.2". The extended part runs from two characters after that point up to, but not including,
	 * the last character, giving "b34". Without " (", the whole string is the version.
	 */
	private void parseImplementationVersion(String version) {
		if (null == version) {
			return;
		}
		String buildLabel = version;
		int pos = buildLabel.indexOf(" (");
		if (-1 != pos) {
			buildLabel = version.substring(0, pos);
			extendedVersionNumber = version.substring(pos + 2, version.length() - 1);
		}
		versionNumber = buildLabel;
	}

	public String getImplementationTitle() {
		return title;
	}

	public String getExtendedVersion() {
		return extendedVersionNumber;
	}

	public String getVersion() {
		return versionNumber;
	}

	public static Version getVersion(Class<?> klass) {
		Package pkg = klass.getPackage();
		return new Version(pkg.getImplementationTitle(), pkg.getImplementationVersion());
	}

	public static void main(String[] args) {
		Class<?>[] classes;
		if (0 == args.length) {
			classes = new Class[] { Version.class };
		} else {
			classes = parseClassNames(args);
		}
		for (Class<?> klass : classes) {
			displayVersionInfo(klass);
		}
	}

	/**
	 * Names that cannot be resolved are reported on standard error and skipped, so the result may
	 * be shorter than the input.
	 */
	private static Class<?>[] parseClassNames(String[] classNames) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (String className : classNames) {
			try {
				list.add(Class.forName(className));
			} catch (ClassNotFoundException ex) {
				System.err.println("Class '" + className + "' could not be found.");
			}
		}
		return list.toArray(new Class[list.size()]);
	}

	private static void displayVersionInfo(Class<?> klass) {
		Version version = getVersion(klass);
		System.out.println("Version Info for package: " + klass.getPackage().getName());
		System.out.println("\tVersion: " + version.getVersion());
		System.out.println("\tExtended version: " + version.getExtendedVersion());
		System.out.println("\tImplementation title: " + version.getImplementationTitle());
		System.out.println();
	}
}
