/*
 * Runs a StandInProcess server and an AgentProcess for each test, each in its own folder. Tests
 * edit the server's profiles and feed files before starting it, then register through the register
 * helper. They follow progress by waiting for lines in the server's or the agent's output, and by
 * checking files in the agent's folder. After each test, both processes are stopped.
 */
package org.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Registration, headless ingestion and directives against the stand-in server, through java -jar.
 */
public class StandInIT {

  final StandInProcess standIn;
  final AgentProcess agent;

  public StandInIT() throws Exception {
    standIn = new StandInProcess();
    agent = new AgentProcess();
  }

  @AfterEach
  public void stop() throws InterruptedException {
    agent.stop();
    standIn.stop();
  }

  /**
   * Puts register in front of the given settings and runs the agent to its end. It returns the id
   * printed before "registered as example-agent.". A missing line or a nonzero exit fails the
   * test, with the output as the message.
   */
  String register(String... settings) throws Exception {
    String[] args = new String[settings.length + 1];
    args[0] = "register";
    System.arraycopy(settings, 0, args, 1, settings.length);
    String output = agent.run(args);
    // \S+ captures the id as the run of non-space characters after " - ".
    Matcher matcher = Pattern.compile(" - (\\S+) registered as example-agent\\.").matcher(output);
    assertTrue(matcher.find(), output);
    assertEquals(0, agent.exitValue());
    return matcher.group(1);
  }

  @Test
  public void registrationChecksTheCredentials() throws Exception {
    // an old version's credentials are taken over once, not over the settings at every start
    System.setProperty("java.util.prefs.userRoot", agent.folder + "/prefs");
    // Writes an old-version node into the agent's prefs folder, named by the property above,
    // before the agent has ever run.
    Preferences.userRoot().node("org.ap.WebFeedManager1.6.2").put("password", "old-password");
    Preferences.userRoot().flush();
    standIn.start();
    String agentId = register("userName=demo", "password=demo-password", "agentName=example-agent", standIn.configServer());
    assertTrue(new String(Files.readAllBytes(new File(standIn.folder, "agents").toPath())).contains(agentId + "\texample-agent"));
    // Registering with no settings reuses the stored ones and returns the same id. The old
    // password has not replaced demo-password.
    assertEquals(agentId, register());

    // Only the password is overridden. The stored user name appears in the server's refusal.
    String refused = agent.run("register", "password=wrong");
    assertTrue(refused.contains("StandInServer reports: wrong user name or password for user demo"), refused);
    assertFalse(refused.contains("registered as"));
    assertTrue(agent.exitValue() != 0);
  }

  @Test
  public void commandLineIngestsTheFeedsAndPollsOnFromTheirSequenceNumber() throws Exception {
    // polls again at once, and after an empty poll waits a second
    File profile = new File(standIn.folder, "profiles/example-agent.xml");
    // The regexes rewrite every pollInterval and emptyFeedSleepTime element in the profile,
    // whatever number it held.
    Files.write(profile.toPath(), new String(Files.readAllBytes(profile.toPath())).replaceAll("<pollInterval>\\d+</pollInterval>", "<pollInterval>0</pollInterval>")
        .replaceAll("<emptyFeedSleepTime>\\d+</emptyFeedSleepTime>", "<emptyFeedSleepTime>1000</emptyFeedSleepTime>").getBytes());
    // Removes one media file before the server starts. The checks below expect photo1002a.jpg to
    // be absent and a last warning in the status report.
    new File(standIn.folder, "media/1002/stadium.jpg").delete();
    standIn.start();
    String agentId = register("userName=demo", "password=demo-password", "agentName=example-agent", standIn.configServer());

    // the settings stored by register are used from then on
    agent.start("commandLine");
    // An empty poll after sequence number 2 is awaited before any content file is checked.
    standIn.await("feed 1001 for " + agentId + ": 0 entries after 2, sequenceNumber 2", 60);
    File content = new File(agent.folder, "work/content");
    for (String file : new String[] {"story1001a/story1001a-entry.xml", "story1001a/story1001a.xml", "story1001a/story1001a.txt", "story1001a/photo1001a.jpg",
        "story1001b/photo1001b.jpg", "story1002a/story1002a.xml"}) {
      assertTrue(new File(content, file).isFile(), file);
    }
    String nitf = new String(Files.readAllBytes(new File(content, "story1001a/story1001a.xml").toPath()));
    assertTrue(nitf.contains("<nitf>"), nitf);
    String text = new String(Files.readAllBytes(new File(content, "story1001a/story1001a.txt").toPath()));
    assertFalse(text.contains("<"), text);
    assertFalse(new File(content, "story1002a/photo1002a.jpg").exists());
    assertTrue(new File(agent.folder, "work/logs/WebFeedsAgent.log").length() > 0, "the profile's log folder holds the log");

    // The copy gives feed 1001 a third file. The agent must take its one entry and then poll empty
    // from 3.
    Files.copy(new File(standIn.folder, "feeds/1001/2.xml").toPath(), new File(standIn.folder, "feeds/1001/3.xml").toPath());
    standIn.await("feed 1001 for " + agentId + ": 1 entries after 2, sequenceNumber 3", 30);
    standIn.await("feed 1001 for " + agentId + ": 0 entries after 3, sequenceNumber 3", 30);

    // the status report holds the continuity values and the last warning, the missing photo
    String status = new String(Files.readAllBytes(new File(standIn.folder, "status/" + agentId + ".xml").toPath()));
    assertTrue(status.contains("<sequenceNumber>3</sequenceNumber>"), status);
    assertTrue(status.contains("<lastWarning message=\"StandInServer reports: "), status);

    // started again, it downloads the reported continuity values and polls on from them
    agent.stop();
    // Marks the current length of the server output, so the search below looks only at what the
    // restarted agent caused.
    int restart = standIn.output().length();
    agent.start("commandLine");
    // The lazy [\s\S]*? spans lines up to the first poll of feed 1001 after the restart's profile
    // download. Group 1 is the sequence number that poll started after. The loop waits up to 60
    // seconds.
    Matcher poll = Pattern.compile("profiles/example-agent.xml for " + agentId + "[\\s\\S]*?feed 1001 for " + agentId + ": \\d+ entries after (\\d+)").matcher("");
    for (int i = 0; i < 600 && !poll.reset(standIn.output().substring(restart)).find(); i++) {
      Thread.sleep(100);
    }
    assertEquals("3", poll.group(1), standIn.output());
  }

  @Test
  public void duplicateStoriesAndMediaAreFilteredOut() throws Exception {
    File profile = new File(standIn.folder, "profiles/example-agent.xml");
    // Turns on media filtering across entitlements, and story filtering by entitlement id and
    // headline only.
    Files.write(profile.toPath(), new String(Files.readAllBytes(profile.toPath()))
        .replaceAll("<duplicateMediaFiltering byEntitlementId=\"true\">false<", "<duplicateMediaFiltering byEntitlementId=\"false\">true<")
        .replaceAll("<duplicateStoryFiltering [^>]*>false<", "<duplicateStoryFiltering byEntitlementId=\"true\" byRevisionId=\"false\" byHeadLine=\"true\" "
            + "bySlugLine=\"false\" byOverLine=\"false\" byOriginalHeadLine=\"false\" byKeywords=\"false\" byBody=\"false\" filterAssociatedFiles=\"false\">true<").getBytes());
    // the same story and photo again, under another item id
    File feed = new File(standIn.folder, "feeds/1001/1.xml");
    Files.write(new File(standIn.folder, "feeds/1001/3.xml").toPath(), new String(Files.readAllBytes(feed.toPath())).replace("story1001a", "story1001c").getBytes());
    // and in another feed: stories are told apart by feed, media are not
    Files.write(new File(standIn.folder, "feeds/1002/2.xml").toPath(), new String(Files.readAllBytes(feed.toPath())).replace("story1001a", "story1002c").getBytes());
    standIn.start();
    String agentId = register("userName=demo", "password=demo-password", "agentName=example-agent", standIn.configServer());

    agent.start("commandLine");
    // Waits for the first poll of feed 1001, from sequence 0. The agent's line below then shows
    // that its session has finished.
    standIn.await("feed 1001 for " + agentId + ": 3 entries after 0", 60);
    agent.await("polling session completed", 60);
    File content = new File(agent.folder, "work/content");
    assertTrue(new File(content, "story1001a/story1001a.xml").isFile());
    assertTrue(new File(content, "story1002c/story1002c.xml").isFile());
    // story1002c in feed 1002 repeats the photo as well. Media are not filtered by entitlement, so
    // exactly one of the two items holds it.
    assertEquals(1, Stream.of("story1001a", "story1002c").filter(item -> new File(content, item + "/photo1001a.jpg").exists()).count(), "the photo is saved once");
    assertTrue(new File(content, "story1001b/story1001b.xml").isFile());
    assertTrue(new File(content, "story1001c/story1001c-entry.xml").isFile());
    assertFalse(new File(content, "story1001c/story1001c.xml").exists(), "the story is a duplicate by its headline");
    assertFalse(new File(content, "story1001c/photo1001a.jpg").exists(), "the photo is a duplicate");
  }

  @Test
  public void directivesStartAndStopIngestionAndARefusedOneIsAnsweredFalse() throws Exception {
    standIn.start();
    String agentId = register("userName=demo", "password=demo-password", "agentName=example-agent", standIn.configServer());

    // the window registers by itself with the stored settings, then connects
    agent.start(standIn.webSocketsServer());
    // Directives are sent only after this line appears in the agent's output.
    agent.await("Connected to ws://127.0.0.1:" + standIn.wsPort, 60);
    // A refused directive answers "200 false", and an accepted one answers "200 " with an empty
    // body.
    assertEquals("200 false", standIn.directive(agentId, "StopIngestion"));
    startIngestionOnceIdle(agentId);
    standIn.await("feed 1001 for " + agentId, 30);
    assertEquals("200 false", standIn.directive(agentId, "StartIngestion"));
    // RestartIngestion is accepted while ingesting, unlike StartIngestion just above.
    assertEquals("200 ", standIn.directive(agentId, "RestartIngestion"));
    String download = "profiles/example-agent.xml for " + agentId;
    // split with limit -1 gives one more piece than there are occurrences, so 4 pieces mean three
    // downloads. The loop waits up to 30 seconds.
    for (int i = 0; i < 300 && standIn.output().split(download, -1).length < 4; i++) {
      Thread.sleep(100);
    }
    assertEquals(4, standIn.output().split(download, -1).length, "registration, start and restart each download the profile");
    assertEquals("200 ", standIn.directive(agentId, "StopIngestion"));
    // once ingestion has ended the agent is idle, and takes StartIngestion again
    startIngestionOnceIdle(agentId);
    assertTrue(new File(agent.folder, "tmp/WebFeedsAgent/WebFeedsAgent.log").isFile(), "the end of ingestion leaves the log written before the configuration");
  }

  /**
   * The agent takes StartIngestion only when idle, and answers "false" while it is busy.
   */
  void startIngestionOnceIdle(String agentId) throws Exception {
    String answer = "";
    // Retries every half second, up to 40 times (20 seconds). Each refusal must be exactly "200
    // false", and the last answer is kept for the check after the loop.
    for (int i = 0; i < 40 && !(answer = standIn.directive(agentId, "StartIngestion")).equals("200 "); i++) {
      assertEquals("200 false", answer);
      Thread.sleep(500);
    }
    assertEquals("200 ", answer);
  }
}
