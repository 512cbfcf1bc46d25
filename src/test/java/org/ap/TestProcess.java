/*
 * Starts a program as a child process, merges its standard error into its standard output and
 * copies both into a buffer on a background thread. Tests poll that buffer with await and end the
 * program with stop. The agent.jar system property must be set when the class loads, because JAR
 * is built from it.
 */
package org.ap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A program started from target/WebFeedsAgent.jar, with what it prints kept for the test.
 */
public class TestProcess {

  static final File JAR = new File(System.getProperty("agent.jar")).getAbsoluteFile();

  /**
   * A StringBuffer is synchronized, so the reader thread can append while the test thread reads.
   */
  final StringBuffer output = new StringBuffer();
  Process process;

  void start(File directory, List<String> command) throws IOException {
    // Clearing the buffer keeps await from matching text printed by an earlier run of this object.
    output.setLength(0);
    process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
    final InputStream inputStream = process.getInputStream();
    new Thread(() -> {
      byte[] bytes = new byte[4096];
      try {
        // read returns -1 once the process closes its output, which ends the reader thread.
        for (int read; (read = inputStream.read(bytes)) > -1; ) {
          output.append(new String(bytes, 0, read));
        }
      } catch (IOException ignored) {
      }
    }).start();
  }

  public String output() {
    return output.toString();
  }

  /**
   * Waits until the program has printed the text, and fails with its output after the timeout.
   */
  public String await(String text, int seconds) throws InterruptedException {
    // seconds * 1000L is computed as a long, and the buffer is checked every 100 ms until the
    // deadline.
    for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
      if (output.indexOf(text) != -1) {
        return output.toString();
      }
    }
    throw new AssertionError("expected \"" + text + "\" in: " + output);
  }

  public void stop() throws InterruptedException {
    // process is null if start was never called. destroy asks the program to end, and if it has
    // not exited after 20 seconds it is killed and waited for.
    if (process != null) {
      process.destroy();
      if (!process.waitFor(20, TimeUnit.SECONDS)) {
        process.destroyForcibly().waitFor();
      }
    }
  }
}
