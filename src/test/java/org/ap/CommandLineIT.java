/*
 * Runs each command as its own agent process in a fresh AgentProcess folder, then checks the
 * printed text and the exit value. The first test covers commands that print and exit, including
 * that the agent id persists between runs until it is reset. The second test covers refused words,
 * values and combinations.
 */
package org.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The information commands and the checks of the command line, through java -jar.
 */
public class CommandLineIT {

  @Test
  public void informationCommandsPrintAndExit() throws Exception {
    AgentProcess agent = new AgentProcess();

    String help = agent.run("help");
    assertTrue(help.contains("| PARAMETER                   | VALUE  |"), help);
    assertTrue(help.contains("| configServer                | URL    |"), help);
    assertTrue(help.contains("| showDefaultWebSocketsServer | N/A    |"), help);
    // exitValue reports only the latest run, so it is read straight after the run it checks.
    assertEquals(0, agent.exitValue());

    assertTrue(agent.run("showVersion").contains("WebFeeds Agent v3.1"));
    assertTrue(agent.run("showBuild").contains("\n2126210103"));
    assertTrue(agent.run("showTmpDir").contains(" - " + new File(agent.folder, "tmp")));
    assertTrue(agent.run("showPortalServer").contains(" - http://feeds.example/Admin/"));
    assertTrue(agent.run("showDefaultConfigServer").contains(" - http://feeds.example/Service/"));
    assertTrue(agent.run("showDefaultWebSocketsServer").contains(" - ws://203.0.113.66:8181/WebSocketPOC"));

    // The greedy .* leaves the last 36-character hex-and-dash token at the end of the output. If
    // nothing matches, replaceAll returns the whole output, and the length check fails with that
    // output as its message.
    String agentId = agent.run("showAgentId").replaceAll("(?s).* - ([0-9a-fA-F-]{36})\\s*$", "$1");
    assertEquals(36, agentId.length(), agentId);
    // The second run reads the same preferences, because AgentProcess points both preference roots
    // into its folder.
    assertTrue(agent.run("showAgentId").contains(" - " + agentId), "the id is kept between runs");
    assertTrue(agent.run("resetAgentId").contains("AgentId will be reset on next run."));
    assertEquals(0, agent.exitValue());
    assertTrue(agent.run("showAgentId").contains("AgentID is null in the preferences"), "a new id is made");
  }

  @Test
  public void badCommandLinesAreRefused() throws Exception {
    AgentProcess agent = new AgentProcess();

    assertTrue(agent.run("bogus").contains("bogus is not valid. Did you misspell something?"));
    assertNotEquals(0, agent.exitValue());
    assertTrue(agent.run("userName").contains("userName requires a(n) String value."));
    assertNotEquals(0, agent.exitValue());
    // A value attached to an information command is refused like an unknown word.
    assertTrue(agent.run("showVersion=1").contains("showVersion=1 is not valid. Did you misspell something?"));
    assertTrue(agent.run("configServer=ftp://127.0.0.1/").contains("configServer must be in the form: http://hostname/"));
    assertNotEquals(0, agent.exitValue());
    // Unlike the port-only URL used below, a path after the host is refused.
    assertTrue(agent.run("configServer=http://127.0.0.1/Service/").contains("configServer must be in the form: http://hostname/"));
    assertTrue(agent.run("webSocketsServer=http://127.0.0.1/x").contains("webSocketsServer must be in the form: ws://hostname/"));

    // Both clashing commands are named in the refusal, and the refusal comes before any database
    // is created.
    String both = agent.run("register", "commandLine");
    assertTrue(both.contains("register cannot be used in conjunction with: "), both);
    assertTrue(both.contains("commandLine cannot be used in conjunction with: "), both);
    assertNotEquals(0, agent.exitValue());
    // commandLine also clashes with a WebSockets server setting.
    String headlessWebSockets = agent.run("commandLine", "webSocketsServer=ws://127.0.0.1:1/WebSocketPOC");
    assertTrue(headlessWebSockets.contains("commandLine cannot be used in conjunction with: "), headlessWebSockets);
    assertTrue(agent.run("showVersion", "help").contains("cannot be used in conjunction with"));
    assertTrue(!new File(agent.folder, "WebFeedsAgent").exists(), "a refused command line makes no database");

    // a configuration server that cannot be reached ends commandLine with an error
    String unreachable = agent.run("commandLine", "userName=demo", "password=demo-password", "agentName=example-agent", "configServer=http://127.0.0.1:1/");
    assertTrue(unreachable.contains("Unable to reach WebFeeds Manager"), unreachable);
    assertNotEquals(0, agent.exitValue());
  }
}
