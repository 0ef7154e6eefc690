package com.ibm.toolkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Constants for various filenames/fileTypes used within plug-ins.
 *
 *
 */
public enum FileTypes {

    /** The zip. */
    ZIP("", "zip"),

    /** The jar. */
    JAR("", "jar"),
    
    /** The csv. */
    CSV("", "csv"),

    /** The properties. */
    PROPERTIES("", "properties"),
    
    /** The logical object. */
    LOGICAL_OBJECT("", "cflo"),
    
    /** The xml. */
    XML("", "xml"),
    
    /** The png. */
    PNG("", "png"),
    
    /** The json. */
    JSON("", "json"),
    
    /** The sql. */
    SQL("", "sql"),
    
    ;

    /** The extension. */
    private String extension;

    /** The extension filter. */
    private String extensionFilter;

    /** The dotted extension. */
    private String dottedExtension;

    /** The filetype. */
    private String filetype;

    /** The case-insensitive file pattern. */
    private Pattern filePattern;

    /** The filetype pattern. */
    private static final String FILETYPE_PATTERN = ".*\\.{0}$";

    /** The filetype character pattern. */
    private static final String FILETYPE_CHARACTER_PATTERN = "[{0}{1}]";

    /**
     * Instantiates a new file types.
     *
     * @param filetype the filetype (i.e. generalization of the filesystem extension).
     * @param extension the filesystem extension content.
     */
    private FileTypes(final String filetype, final String extension) {
        // Each character becomes a class holding both cases, so "zip" gives [zZ][iI][pP].
        // Characters are inserted unquoted, so an extension is expected to hold only letters or
        // digits.
        final StringBuilder patternBuilder = new StringBuilder();
        for (final char c : extension.toCharArray()) {
            patternBuilder.append(Messages.formatMessage(FILETYPE_CHARACTER_PATTERN, Character.toLowerCase(c), Character.toUpperCase(c)));
        }

        this.dottedExtension = new StringBuilder(".").append(extension).toString();
        this.extensionFilter = new StringBuilder("*.").append(extension).toString();
        this.extension = extension;
        this.filetype = filetype;
        // For ZIP the pattern is .*\.[zZ][iI][pP]$, so "a.ZIP" matches but "a.zip.bak" and "zip"
        // do not.
        this.filePattern = Pattern.compile(Messages.formatMessage(FILETYPE_PATTERN, patternBuilder.toString()));
    }

    /**
     * Gets a description of the filetype.
     *
     * @return the filetype
     */
    public String filetype() {
        // Every constant above passes "" here, so this is always empty for them.
        return this.filetype;
    }

    /**
     * Determines if the file is a supported file type (i.e. based on the entire filename -- is this file named properly for the specified instance).
     *
     * @param filename the filename
     * @return true, if supported type, false otherwise
     */
    public boolean fileIsType(final String filename) {
        // matches() must cover the whole name, not just a part of it. A null filename throws
        // NullPointerException from Pattern.matcher.
        final Matcher matcher = this.filePattern.matcher(filename);
        return matcher.matches();
    }

    /**
     * Returns <code>true</code> is the supplied extension matches the extension associated with this instance of {@link FileTypes}.
     *
     * @param extension the extension
     * @return true, if this file extension insensitive equals the 'best' extension to use for the specified file type
     */
    public boolean extensionIsType(final String extension) {
        // Takes the extension without its dot: "ZIP" is true, ".zip" is false, and null is false.
        return this.extension.equalsIgnoreCase(extension);
    }

    /**
     * Returns the extension in the form used by filters (e.g. "*.zip").
     *
     * @return the extension filter
     */
    public String getExtensionFilter() {
        return this.extensionFilter;
    }

    /**
     * Gets the dotted extension for this type, for example, ".properties" for the Properties file type.
     *
     * @return the extension
     */
    public String getExtension() {
        // Unlike extensionIsType, this returns the form with the dot.
        return this.dottedExtension;
    }
}
