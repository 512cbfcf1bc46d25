package org.ap.runnables;

import org.ap.Enums;
import org.ap.WebFeedsAgent;
import org.ap.exceptions.PopupException;
import org.ap.models.AgentPreferences;
import org.ap.models.AggregateStatistics;
import org.ap.models.ApplicationPreferences;
import org.ap.models.LastWarningOrError;
import org.ap.models.Status;
import org.ap.services.DatabaseServices;
import org.ap.services.WebServices;
import org.apache.log4j.Logger;

/**
 * Runs one re-registration pass and always clears the UpdatingRegistration state when done,
 * whether or not the pass succeeded.
 */
public class UpdateRegistrationRunnable implements Runnable
{
  // Declares class variables.
  final static Logger                  logger                     = Logger.getLogger( UpdateRegistrationRunnable.class );
  final UpdateConfigurationRunnable    updateConfigurationRunnable;
  final AgentPreferences               agentPreferences;
  final ApplicationPreferences         applicationPreferences;
  final AggregateStatistics            aggregateStatistics;
  final LastWarningOrError             lastWarning;
  final DeleteExpiredFilesRunnable     deleteExpiredFilesRunnable;
  final Status                         status;

  // Defines a parameterized constructor to initialize instances of this class with the specified values.
  public UpdateRegistrationRunnable( final AgentPreferences agentPreferences, final ApplicationPreferences applicationPreferences, final AggregateStatistics aggregateStatistics, final LastWarningOrError lastWarning, final DeleteExpiredFilesRunnable deleteExpiredFilesRunnable, final Status status )
  {
    this.agentPreferences = agentPreferences;
    this.applicationPreferences = applicationPreferences;
    this.aggregateStatistics = aggregateStatistics;
    this.lastWarning = lastWarning;
    this.deleteExpiredFilesRunnable = deleteExpiredFilesRunnable;
    this.status = status;

    // Creates an update configuration runnable.
    updateConfigurationRunnable = new UpdateConfigurationRunnable( agentPreferences, applicationPreferences, deleteExpiredFilesRunnable, lastWarning, status, true );
  }

  @Override
  public void run()
  {
    // Renames the pooled or worker thread so log lines from this pass carry the runnable's class
    // name.
    Thread.currentThread().setName( getClass().getSimpleName() );
    try
    {
      // Resets all previous warning or error statistics.
      aggregateStatistics.reset();

      // Updates the application and agent preferences table with changes to any data from the options dialog or preferences dialog.
      DatabaseServices.updateApplicationPreferences( applicationPreferences );
      DatabaseServices.updateAgentPreferences( agentPreferences );

      // Deletes all previous feed preferences, media filters, and statistics.
      DatabaseServices.deleteAll( Enums.Table.FeedPreferences );
      // Feed preferences, media filters and statistics are wiped before re-registering, so the
      // configuration update that follows starts from empty tables.
      DatabaseServices.deleteAllMediaFilters();
      DatabaseServices.deleteAll( Enums.Table.Statistics );

      // Temporarily clears the registered flag while the registration is being updated.
      WebFeedsAgent.setRegistered( false );

      // Re-registers the agent.
      WebServices.updateAgentRegistration( agentPreferences );
      // Only reached if the registration call returns normally; on any failure the flag stays
      // false, and the status loop skips its server updates until a later registration succeeds.
      WebFeedsAgent.setRegistered( true );

      // Updates the configuration.
      updateConfigurationRunnable.run();
    }
    catch ( final PopupException exception )
    {
      // The empty-string concatenation keeps a null message from being passed to the logger as a
      // bare null.
      logger.warn( "" + exception.getMessage() );
      // Only popup exceptions carry a message type and friendly text, so only this branch fills in
      // the last warning.
      lastWarning.setMessageType( exception.getMessageType() );
      lastWarning.setFriendlyMessage( exception.getFriendlyMessage() );
      // Statistics are reset before counting, so after a failure the aggregate shows exactly one
      // warning.
      aggregateStatistics.reset();
      aggregateStatistics.getWarningsCount().incrementAndGet();
      status.notify( this, Status.Notification.PopupWarning );
    }
    catch ( final Exception exception )
    {
      logger.warn( "" + exception.getMessage() );
      aggregateStatistics.reset();
      aggregateStatistics.getWarningsCount().incrementAndGet();
      status.notify( this, Status.Notification.PopupWarning );
    }
    catch ( final Throwable throwable )
    {
      // Errors other than exceptions are counted as an error, and the notification raised is
      // PopupError.
      logger.error( "" + throwable.getMessage() );
      aggregateStatistics.reset();
      aggregateStatistics.getErrorsCount().incrementAndGet();
      status.notify( this, Status.Notification.PopupError );
    }
    finally
    {
      // Runs on every path so the UpdatingRegistration state is never left set after a failure.
      status.removeState( this, Status.State.UpdatingRegistration );
    }
  }
}
