package org.ap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs target/WebFeedsAgent.jar the way its users do, with java -jar, in a folder of its own: the
 * database lies beside the jar, and the preferences and temporary files stay in that folder too.
 */
public class AgentProcess extends TestProcess {

  public final File folder;

  public AgentProcess() throws IOException {
    // A new folder for each process, so agents share no database, preferences or temporary files.
    folder = Files.createTempDirectory(Files.createDirectories(new File(JAR.getParentFile(), "agents").toPath()), "agent").toFile();
    new File(folder, "tmp").mkdir();
    // A hard link rather than a copy. It lies under the jar's own folder, so both are on one file
    // system, which a hard link needs.
    Files.createLink(new File(folder, "WebFeedsAgent.jar").toPath(), JAR.toPath());
  }

  /**
   * Starts the agent; the proxy settings keep its look-up of the external address on this machine.
   * Arguments that start with -D are Java options.
   */
  public AgentProcess start(String... args) throws IOException {
    List<String> command = new ArrayList<String>(Arrays.asList("java",
        "-Djava.util.prefs.userRoot=" + folder + "/prefs", "-Djava.util.prefs.systemRoot=" + folder + "/prefs",
        "-Djava.io.tmpdir=" + folder + "/tmp", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9",
        "-Dhttp.nonProxyHosts=127.0.0.1|localhost"));
    // Java options must come before -jar; anything after the jar name goes to the agent as an
    // argument.
    for (String arg : args) {
      if (arg.startsWith("-D")) {
        command.add(arg);
      }
    }
    command.addAll(Arrays.asList("-jar", "WebFeedsAgent.jar"));
    for (String arg : args) {
      if (!arg.startsWith("-D")) {
        command.add(arg);
      }
    }
    start(folder, command);
    return this;
  }

  /**
   * Runs the agent to its end and returns what it printed.
   */
  public String run(String... args) throws Exception {
    start(args);
    // An agent still running after 60 seconds is stopped, and the test fails with its output.
    if (!process.waitFor(60, TimeUnit.SECONDS)) {
      stop();
      throw new AssertionError("the agent did not end: " + output);
    }
    Thread.sleep(200);
    return output();
  }

  public int exitValue() {
    return process.exitValue();
  }
}
