package com.fenvetra.ee.agent.systemagent.task;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.util.io.Chmod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Rewrites a text file line by line through a temporary file, then restores the file's permission
 * bits.
 */
@Slf4j
public class LineEndingNormalizer {
	private static final char PERMISSIONS_NONE = '-';
	/**
	 * These readers are reused by every getPermissions call on this instance; initReader swaps in
	 * each new process stream.
	 */
	private final ProxyBufferedReader outReader = new ProxyBufferedReader(null); 
	private final ProxyBufferedReader errReader = new ProxyBufferedReader(null); 
	
    /**
     * Normalizes the line endings of a file to Unix-style ("\n").
     *
     * @param file The file to normalize.
     * @throws IOException If an I/O error occurs.
     */
    public void normalizeLineEndings(final File file) throws IOException, IllegalOperationException {
        // Check if the OS is Windows, and skip if true
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            log.debug("Line ending normalization skipped on Windows for file: {}", file.getAbsolutePath());
            return;
        }

        // Ensure the file exists and is not a directory
        if (file.exists() && !file.isDirectory()) {

            if (!file.canRead()) {
                throw new IOException("File cannot be read: " + file.getAbsolutePath());
            }
            if (!file.canWrite()) {
                throw new IOException("File cannot be written to: " + file.getAbsolutePath());
            }
            // Use NIO for handling file operations
            final Path filePath = file.toPath();
            // The temp file is created in the target's directory so the atomic move stays on one
            // file system. A move across file systems would fail.
            final Path tempFile = Files.createTempFile(filePath.getParent(), "normalized-" + System.nanoTime(), ".tmp");
            // Read before the move, because the temp file's own mode replaces the original's.
            final String originalPermissions =  getPermissions(file);

            try (  final BufferedReader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8);
                  final  BufferedWriter writer = Files.newBufferedWriter(tempFile, StandardCharsets.UTF_8, StandardOpenOption.WRITE)) {
                // readLine accepts "\n", "\r" and "\r\n". Every line, the last included, gets a
                // separator; an empty file stays empty. Bytes that are not valid UTF-8 raise an
                // IOException and the temp file is deleted.
                String line;

                // Read each line and write to the temporary file with "\n" line endings
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.newLine();
                }
                writer.flush();

                // Replace the original file with the normalized version
                Files.move(tempFile, filePath, StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);
                log.debug("Normalized line endings for file: {}", file.getAbsolutePath());
                // A failed restore is only logged, so the normalization still returns normally.
                applyPermissions(file, originalPermissions);
            } catch (IOException e) {
                Files.deleteIfExists(tempFile); // Clean up temp file on failure
                log.error("Error normalizing line endings for file: {}", file.getAbsolutePath(), e);
                throw e;
            }
        } else {
            // A missing file or a directory gives IllegalArgumentException, not IOException.
            throw new IllegalArgumentException("Invalid file provided: " + file.getAbsolutePath());
        }
    }
    
    private static void applyPermissions(File file, String permissions) {
        try {
            Chmod.applyPermissions(file, false, permissions);
            log.debug("Restored permissions [{}] for file: {}", permissions, file.getAbsolutePath());
        } catch (IOException | InterruptedException e) {
        	log.error("Error occurred while applying permissions to file: {}", file.getAbsolutePath(), e);
        }
    }
    
    /**
     * @param file is java.io.File type representing the file
     * @return returns the POSIX file permissions as a numeric Octal String. For example "755" in case the file is readable, writable and executable by user and readable and executable by group and other.
     * @throws IllegalOperationException in case there is an error running the Unix ls command or if the permissions could not be obtained from the output of the ls command
     */
    @VisibleForTesting
    String getPermissions(File file) throws IllegalOperationException {
		
        // Runs "ls -l <path>" and reads only the first output line. For "-rwxr-xr-x 1 ..." this
        // yields "rwxr-xr-x", then "755".
        List<String> commandList =  new ArrayList<>();
        commandList.add("ls");
		commandList.add("-l");
		commandList.add(file.getAbsolutePath());
		ProcessBuilder processBuilder = new ProcessBuilder();
		processBuilder.command(commandList);
		String permissionOutput = null;
		Process process = null;
		try {
			process = processBuilder.start();
			InputStream outStream = process.getInputStream();
			outReader.initReader(outStream);
			InputStream errStream = process.getErrorStream();
			errReader.initReader(errStream);
			int processExitCode = process.waitFor();
			if(processExitCode != 0) {
				log.error("Process ["+ processBuilder.command() +"] Exited with error code" + processExitCode );
				throw new  IllegalOperationException(	"Process ["+ processBuilder.command() +"] Exited with error code" + processExitCode );
			}
			log.debug("Process exited with code: " + processExitCode);
			String output = outReader.readLine();

			// Skip the file type character
			permissionOutput = output.substring(1,10);
            log.debug("Permissions output in ls style " + permissionOutput);		 
		} catch (InterruptedException | IOException e) {
			log.error("Error running Process ["+ processBuilder.command() +"] - " +e.getMessage() );
			throw new  IllegalOperationException(	"Error running Process ["+ processBuilder.command() +"] - " +e.getMessage() );
		} finally {
			if (process != null) {
				process.destroy();
			}
			
		}

		return getPermissionsOctal(permissionOutput);
    }
    
    /**
     * @param permissionsFromLS the 9 permission characters from the output of the POSIX ls -l command
     * @return returns the POSIX file permissions as a numeric Octal String. For example "755" in case the file is readable, writable and executable by user and readable and executable by group and other.
     * Permissions string would look like the below example depending on the file permissions
     * <pre>
     * rwxrwxrwx
     * rw-------
     * rwx---rwx
     * </pre>
     */
    @VisibleForTesting
    static String getPermissionsOctal(final String permissionsFromLS){
        String permissionsOctal;
        int resultPermissionOwner = 0;		  
        int resultPermissionGroup = 0;		  
        int resultPermissionOther = 0;	
        // We should have exactly 9 characters: owner, group and other.
        if (permissionsFromLS != null && permissionsFromLS.length() == 9)
        {	
            // Each position counts as set unless it is '-'.
            for (int i = 0; i < 3; i++) {
                // Any character other than '-' counts as set, so 's' or 't' count as execute and
                // special bits are dropped. Example: "rw-r-----" gives 6, 4, 0, so "640".
                resultPermissionOwner += (permissionsFromLS.charAt(i) == PERMISSIONS_NONE ? 0 : 1)<< (2 - i);
                resultPermissionGroup += (permissionsFromLS.charAt(i+3)==PERMISSIONS_NONE ? 0 : 1)<< (2 - i);
                resultPermissionOther += (permissionsFromLS.charAt(i+6)==PERMISSIONS_NONE ? 0 : 1)<< (2 - i);
            }
            permissionsOctal = new StringBuilder().append(resultPermissionOwner) //
            .append(resultPermissionGroup) //
            .append(resultPermissionOther).toString();
            
            log.debug("Permissions output in octal: {}", permissionsOctal);
        } else {
            // Null or any length other than 9 is rejected.
            throw new IllegalArgumentException("Permissions should be a valid 9 character length string. " + permissionsFromLS);
        }
        
        
        
	return permissionsOctal;
}    
}
