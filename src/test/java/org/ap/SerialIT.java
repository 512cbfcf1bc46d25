/*
 * Checks that the wire files reach a serial port through both serial libraries. After
 * registration, socat links two pseudo-terminals, and cat copies everything that arrives at one of
 * them into a file. The agent then runs headless twice, once with default settings and once with
 * serial=rxtx. Each run must add exactly the two files' bytes and count both in the agent's Derby
 * statistics.
 */
package org.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The ANPA and IPTC files of the example's wire feed, sent to a pseudo-terminal pair made by socat:
 * the profile names one end, ttyWebFeedsAgent, and the test reads the other.
 */
public class SerialIT {

  final StandInProcess standIn;
  final AgentProcess agent;
  Process socat;
  Process reader;

  public SerialIT() throws Exception {
    standIn = new StandInProcess();
    agent = new AgentProcess();
  }

  @AfterEach
  public void stop() throws InterruptedException {
    // The agent is stopped before its server. The reader is stopped before socat, and the test
    // waits for each one to end.
    agent.stop();
    standIn.stop();
    for (Process process : new Process[] {reader, socat}) {
      if (process != null) {
        process.destroy();
        process.waitFor();
      }
    }
  }

  @Test
  public void anpaAndIptcFilesArriveByteForByteOverJsscAndRxtx() throws Exception {
    File profile = new File(standIn.folder, "profiles/wire-agent.xml");
    // The profile is edited before standIn.start, so the server serves the changed baud rate.
    Files.write(profile.toPath(), new String(Files.readAllBytes(profile.toPath())).replace("baudRate=\"9600\"", "baudRate=\"115200\"").getBytes());
    standIn.start();
    String registered = agent.run("register", "userName=demo", "password=demo-password", "agentName=wire-agent", standIn.configServer());
    assertTrue(registered.contains("registered as wire-agent."), registered);
    socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=ttyWebFeedsAgent", "pty,raw,echo=0,link=ttyReader").directory(agent.folder).start();
    // socat creates the links only after it has started. This waits up to ten seconds (100 × 100
    // ms) for the reader's end to appear.
    for (int i = 0; i < 100 && !new File(agent.folder, "ttyReader").exists(); i++) {
      Thread.sleep(100);
    }
    File received = new File(agent.folder, "received");
    // cat keeps the pseudo-terminal open for the whole test and appends to one file. So each run
    // checks only what lies past the length recorded at its start.
    reader = new ProcessBuilder("cat", "ttyReader").directory(agent.folder).redirectOutput(received).start();
    byte[] anpa = Files.readAllBytes(new File(standIn.folder, "media/1003/wire.anpa").toPath());
    byte[] iptc = Files.readAllBytes(new File(standIn.folder, "media/1003/wire.iptc").toPath());

    // AgentProcess places the -D option before -jar, making it a Java system property that names
    // the port for RXTX.
    String[][] runs = {{"commandLine"}, {"-Dgnu.io.rxtx.SerialPorts=ttyWebFeedsAgent", "commandLine", "serial=rxtx"}};
    for (String[] run : runs) {
      long start = received.length();
      agent.start(run);
      // Waits up to 30 seconds for both files' bytes to appear past the start offset.
      for (int i = 0; i < 300 && received.length() < start + anpa.length + iptc.length; i++) {
        Thread.sleep(100);
      }
      // ISO-8859-1 maps each byte to one char, so the string length equals the byte count and the
      // contains checks compare bytes exactly.
      String bytes = new String(Files.readAllBytes(received.toPath()), "ISO-8859-1").substring((int) start);
      assertEquals(anpa.length + iptc.length, bytes.length(), agent.output());
      assertTrue(bytes.contains(new String(anpa, "ISO-8859-1")), bytes);
      assertTrue(bytes.contains(new String(iptc, "ISO-8859-1")), bytes);
      agent.await("updateAgentStatus completed.", 30);
      agent.stop();
      // without the reported continuity values the stand-in serves the profile's, so the next run sends the same files
      for (File report : new File(standIn.folder, "status").listFiles()) {
        report.delete();
      }

      // shutdown=false opens the database the agent left beside its jar, now that the agent has
      // stopped.
      try (Connection connection = DriverManager.getConnection("jdbc:derby:" + agent.folder + "/WebFeedsAgent;shutdown=false");
          ResultSet resultSet = connection.createStatement().executeQuery("SELECT \"FilesSentToSerialPortCount\" FROM \"Statistics\" WHERE \"EntitlementId\"=1003")) {
        assertTrue(resultSet.next());
        assertEquals(2, resultSet.getInt(1), "the statistics count both files as sent to serial");
      }
      try {
        // Derby reports a successful shutdown by throwing SQLException, so the exception is
        // ignored. The shutdown releases the database before the next run.
        DriverManager.getConnection("jdbc:derby:" + agent.folder + "/WebFeedsAgent;shutdown=true");
      } catch (java.sql.SQLException shutDown) {
      }
    }
  }
}
