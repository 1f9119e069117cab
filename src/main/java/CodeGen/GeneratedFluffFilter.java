package CodeGen;

import java.io.File;
import java.io.FilenameFilter;

/** This FilenameFilter accepts all Filenames ending with "CI.java"
 */

public class GeneratedFluffFilter implements FilenameFilter {
    /** Is called for every file in a specific directory.
        @param dir Directory containing the file
        @param name Name of file/folder to be examined
        @return true if the given file is accepted
     */
    public boolean accept(final File dir, final String name) {
        return name.endsWith("CI.java");
        }
    }
