/*
 * Builds the agent's window on the Swing event thread from newly made model objects, checks its
 * title and that it is showing, then finds the Start and Stop buttons by component name and clicks
 * them. Each click is checked through the states it adds to the shared Status object. Every step
 * that touches Swing goes through SwingUtilities.invokeAndWait, so the test thread waits for the
 * event thread each time. The window is disposed at the end.
 */
package org.ap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.runnables.UpdateStatusRunnable;
import org.junit.jupiter.api.Test;

/**
 * The window on the real models, under Xvfb: its Start and Stop buttons change the states.
 */
public class WebFeedsAgentGuiIT {

  @Test
  public void startAndStopIngestionButtonsChangeTheStates() throws Exception {
    // Creates the java.io.tmpdir folder in case it does not exist yet.
    new File(System.getProperty("java.io.tmpdir")).mkdirs();
    Status status = new Status();
    AgentPreferences agentPreferences = new AgentPreferences();
    // With this preference off, the Stop click below is expected to reach CancellingIngestion
    // directly.
    agentPreferences.setShowStopIngestionConfirmationDialog(false);
    ApplicationPreferences applicationPreferences = new ApplicationPreferences();
    applicationPreferences.setConfigurationId("example-config-1");
    AggregateStatistics aggregateStatistics = new AggregateStatistics();
    LastWarningOrError lastWarning = new LastWarningOrError(status);
    LastWarningOrError lastError = new LastWarningOrError(status);
    UpdateStatusRunnable updateStatusRunnable = new UpdateStatusRunnable(agentPreferences, applicationPreferences, aggregateStatistics, lastWarning, lastError, status);
    // A one-element array lets the lambda set the window, since a lambda can only capture
    // effectively final locals.
    WebFeedsAgentGui[] window = new WebFeedsAgentGui[1];
    SwingUtilities.invokeAndWait(() -> window[0] = new WebFeedsAgentGui(agentPreferences, applicationPreferences, aggregateStatistics, lastWarning, lastError, updateStatusRunnable, status));
    assertEquals("WebFeeds Agent v3.1", window[0].getTitle());
    assertTrue(window[0].isShowing());

    AbstractButton start = (AbstractButton) find(window[0], "startIngestionButton");
    AbstractButton stop = (AbstractButton) find(window[0], "stopIngestionButton");
    // Before ingestion starts, Stop must be disabled.
    assertFalse(stop.isEnabled());
    SwingUtilities.invokeAndWait(start::doClick);
    assertTrue(status.getStates().contains(Status.State.Ingesting));
    // This empty task runs only after any events the Start click posted, so button changes made by
    // those events are in place before Start is checked.
    SwingUtilities.invokeAndWait(() -> { });
    assertFalse(start.isEnabled());
    SwingUtilities.invokeAndWait(stop::doClick);
    assertTrue(status.getStates().contains(Status.State.CancellingIngestion));
    SwingUtilities.invokeAndWait(window[0]::dispose);
  }

  /**
   * Depth-first search by component name through nested containers; returns the first match, or
   * null if none is found.
   */
  static Component find(Container container, String name) {
    for (Component component : container.getComponents()) {
      if (name.equals(component.getName())) {
        return component;
      }
      if (component instanceof Container) {
        Component found = find((Container) component, name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
