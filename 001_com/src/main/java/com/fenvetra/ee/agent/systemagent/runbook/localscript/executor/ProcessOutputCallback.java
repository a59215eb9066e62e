/*
 * Reads one child-process output stream line by line on a pool thread, optionally echoing each
 * line to standard output and to a log file, while keeping a bounded copy of the first lines. When
 * file output is on, the constructor creates the target file, and call() later opens a writer that
 * truncates it and passes it to capture(). capture() owns the read loop and closes the input
 * stream when it finishes. The returned builder is the same object that getFirstNLines exposes, so
 * it should be read only after call() has finished.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript.executor;

import com.google.common.base.Optional;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessOutputCallback implements Callable<StringBuilder>
{
    private static Logger logger = LogManager.getLogger(ProcessOutputCallback.class);

    static final int DEFAULT_NUM_HEADER_LINES_TO_CAPTURE = 0;
    static final int DEFAULT_NUM_HEADER_BYTES_TO_CAPTURE = 0;
    /**
     * Ten mebibytes (10 * 1024 * 1024); ScriptExecutor passes this as the byte cap when stdout and
     * stderr are merged.
     */
    static final int MAX_HEADER_BYTES_TO_CAPTURE_IN_BYTES = 10485760;

    private static final int CHAR_SIZE_IN_BYTES = 2;

    private InputStream is;

    private int firstNLinesToCapture;
    private int firstNBytesToCapture;
    /**
     * Header buffer filled by capture(); the constructor creates it, so it is never null, and it
     * stays empty when the line limit is 0.
     */
    private StringBuilder firstNLines;

    private String outputFilePath;
    private File outputFile;
    private boolean outputToFile;
    private boolean outputToConsole;

    private ProcessOutputCallback()
    {
    }

    ProcessOutputCallback(InputStream is, boolean outputToConsole)
    {
        this(is, DEFAULT_NUM_HEADER_LINES_TO_CAPTURE, DEFAULT_NUM_HEADER_BYTES_TO_CAPTURE, outputToConsole, false, null);
    }

    ProcessOutputCallback(InputStream is, boolean outputToConsole, boolean outputToFile, String outputFilePath)
    {
        this(is, DEFAULT_NUM_HEADER_LINES_TO_CAPTURE, DEFAULT_NUM_HEADER_BYTES_TO_CAPTURE, outputToConsole, outputToFile, outputFilePath);
    }

    /**
     * Both header limits must be positive for anything to be captured, because a line limit of 0
     * keeps capture() out of the header branch. The file is created here, before the task is
     * submitted, so it exists even if the task never runs.
     */
    ProcessOutputCallback(InputStream is, int firstNLinesToCapture, int firstNBytesToCapture, boolean outputToConsole, boolean outputToFile, String outputFilePath)
    {
        this.is = is;
        this.outputFilePath = outputFilePath;
        this.outputToConsole = outputToConsole;
        this.outputToFile = outputToFile;
        this.firstNLinesToCapture = firstNLinesToCapture;
        this.firstNBytesToCapture = firstNBytesToCapture;
        firstNLines = new StringBuilder();
        if (outputToFile)
        {
            initializeOutputFile();
        }
    }

    StringBuilder getFirstNLines()
    {
        return firstNLines;
    }

    /**
     * Failures are logged rather than thrown, so construction still completes; an existing file is
     * kept and later truncated by the FileWriter in call().
     */
    private void initializeOutputFile()
    {
        try
        {
            this.outputFile = new File(outputFilePath);
            if (!outputFile.createNewFile())
            {
                logger.warn(String.format("Output file=%s already exists", outputFilePath));
            }
        }
        catch (Exception t)
        {
            logger.error("Failed to create output file: " + outputFilePath, t);
        }
    }

    @Override
    public StringBuilder call() throws IOException
    {
        if (outputToFile)
        {
            // FileWriter without the append flag truncates the file; try-with-resources flushes
            // and closes the writer once capture returns or throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile)))
            {
                return capture(Optional.of(writer));
            }
        }
        else
        {
            return capture(Optional.<BufferedWriter>absent());
        }
    }

    private StringBuilder capture(Optional<BufferedWriter> writerOpt) throws IOException
    {
        // Closing the reader also closes the process stream that was passed in.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is)))
        {
            String line;
            int lineCount = 0;
            int byteCount = 0;
            String lineSeparator = System.getProperty("line.separator");

            while ((line = reader.readLine()) != null)
            {
                // Lines are still echoed below after the header is full; only the copy into
                // firstNLines stops.
                if (lineCount < firstNLinesToCapture)
                {
                    // Java strings are held internally as UTF-16, so each char is counted as 2 bytes.
                    int lineLengthInBytes = line.length() * CHAR_SIZE_IN_BYTES;
                    int byteCountWithNextLine = byteCount + lineLengthInBytes;
                    // The comparison is strict: with a 10-byte cap and an empty buffer, a 5-char
                    // line (10 bytes) goes to the else branch, which appends all 5 chars but no
                    // separator.
                    if (byteCountWithNextLine < firstNBytesToCapture)
                    {
                        firstNLines.append(line).append(lineSeparator);
                        byteCount += lineLengthInBytes;
                        ++lineCount;
                    }
                    else
                    {
                        //  Store as much of the line as possible into our buffer before maxing out
                        //  the amount of memory we can use to hold the output

                        int charsRemaining = (firstNBytesToCapture - byteCount) / CHAR_SIZE_IN_BYTES;
                        // Example: with cap 10, byteCount 4 and line "abcdef" (12 bytes),
                        // charsRemaining is 3, so "abc" is appended. lineCount is not advanced,
                        // but byteCount now equals the cap, so every later line lands here with
                        // charsRemaining 0 and adds nothing.
                        firstNLines.append(line.substring(0, charsRemaining));
                        byteCount = firstNBytesToCapture;
                    }
                }
                else
                {
                    // When there is nowhere to send output and the header is done, reading stops
                    // and the rest of the stream is left unread.
                    if (!outputToConsole && !outputToFile)
                    {
                        break;
                    }
                }
                String lineOutput = line + lineSeparator;
                if (outputToConsole)
                {
                    System.out.print(lineOutput);
                }

                if (writerOpt.isPresent())
                {
                    writerOpt.get().write(lineOutput);
                }
            }
        }

        return firstNLines;
    }
}
