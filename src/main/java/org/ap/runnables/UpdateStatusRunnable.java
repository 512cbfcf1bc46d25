package org.ap.runnables;

import org.ap.WebFeedsAgent;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.WebServices;
import org.apache.log4j.Logger;

/**
 * Loops forever, pushing agent status to the server about every five minutes while the agent is
 * registered.
 */
public class UpdateStatusRunnable implements Runnable
{
  // Declares class variables.
  final static Logger                  logger                     = Logger.getLogger( UpdateStatusRunnable.class );
  /**
   * Five minutes in milliseconds: 300000 = 5 x 60 x 1000.
   */
  final static long                    SLEEP_TIME                 = 300000;
  /**
   * Static, so every instance shares one next-update time; it starts at class load, before the
   * first update has run.
   */
  static long                          nextUpdateTime             = System.currentTimeMillis();
  final AgentPreferences               agentPreferences;
  final ApplicationPreferences         applicationPreferences;
  final AggregateStatistics            aggregateStatistics;
  final LastWarningOrError             lastWarning;
  final LastWarningOrError             lastError;
  final Status                         status;

  // Defines a parameterized constructor to initialize instances of this class with the specified values.
  public UpdateStatusRunnable( final AgentPreferences agentPreferences, final ApplicationPreferences applicationPreferences, final AggregateStatistics aggregateStatistics, final LastWarningOrError lastWarning, final LastWarningOrError lastError, final Status status )
  {
    this.agentPreferences = agentPreferences;
    this.applicationPreferences = applicationPreferences;
    this.aggregateStatistics = aggregateStatistics;
    this.lastWarning = lastWarning;
    this.lastError = lastError;
    this.status = status;
  }

  @Override
  public void run()
  {
    Thread.currentThread().setName( getClass().getSimpleName() );
    while ( true )
    {
      try
      {
        // Sets the updating status state.
        status.addState( this, Status.State.UpdatingStatus );

        // If the agent is registered updates the status.
        if ( WebFeedsAgent.isRegistered() )
        {
          // Database and aggregate statistics are reset only after this call returns, so counts
          // that failed to send are kept until the next attempt.
          WebServices.updateAgentStatus( agentPreferences, applicationPreferences, aggregateStatistics, lastWarning, lastError, status, true );

          // Resets the statistics.
          DatabaseServices.resetStatistics();

          // Resets the aggregate statistics.
          aggregateStatistics.reset();
        }
      }
      catch ( final Exception exception )
      {
        logger.warn( "" + exception.getMessage() );
        // A failed update replaces the pending statistics with a single warning, or a single error
        // for a non-exception throwable.
        aggregateStatistics.reset();
        aggregateStatistics.getWarningsCount().incrementAndGet();
      }
      catch ( final Throwable throwable )
      {
        logger.error( "" + throwable.getMessage() );
        aggregateStatistics.reset();
        aggregateStatistics.getErrorsCount().incrementAndGet();
      }
      finally
      {
        // Notifies that the statistics have been updated.
        status.notify( this, Status.Notification.StatisticsUpdated );

        // Removes the updating status state.
        status.removeState( this, Status.State.UpdatingStatus );

        // Sets the next update time and sleeps until then before trying to update it again.
        nextUpdateTime = System.currentTimeMillis() + SLEEP_TIME;
        try
        {
          Thread.sleep( SLEEP_TIME );
        }
        catch ( final InterruptedException exception )
        {
        }
      }
    }
  }

  public long getNextUpdateTime()
  {
    return nextUpdateTime;
  }
}
