package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail;

import android.app.Application;

import dagger.internal.Factory;

import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository;
import it.ixtevik.ixtevik_scommesse.util.AlertService;
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager;

import javax.inject.Provider;

/**
 * Supplies BetDetailViewModel_AssistedFactory. The four Providers are passed through unresolved,
 * so nothing is instantiated until BetDetailViewModel_AssistedFactory.create runs.
 */
public final class BetDetailViewModel_AssistedFactory_Factory implements Factory<BetDetailViewModel_AssistedFactory> {
  private final Provider<Application> appProvider;

  private final Provider<AlertService> alertServiceProvider;

  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<ConfigurationManager> configurationManagerProvider;

  public BetDetailViewModel_AssistedFactory_Factory(Provider<Application> appProvider,
      Provider<AlertService> alertServiceProvider, Provider<AccountRepository> repositoryProvider,
      Provider<ConfigurationManager> configurationManagerProvider) {
    this.appProvider = appProvider;
    this.alertServiceProvider = alertServiceProvider;
    this.repositoryProvider = repositoryProvider;
    this.configurationManagerProvider = configurationManagerProvider;
  }

  @Override
  public BetDetailViewModel_AssistedFactory get() {
    // Every call returns a new assisted factory; no instance is cached here.
    return newInstance(appProvider, alertServiceProvider, repositoryProvider, configurationManagerProvider);
  }

  public static BetDetailViewModel_AssistedFactory_Factory create(Provider<Application> appProvider,
      Provider<AlertService> alertServiceProvider, Provider<AccountRepository> repositoryProvider,
      Provider<ConfigurationManager> configurationManagerProvider) {
    return new BetDetailViewModel_AssistedFactory_Factory(appProvider, alertServiceProvider, repositoryProvider, configurationManagerProvider);
  }

  /**
   * Public static path to the package-private constructor, usable without holding a Factory
   * instance.
   */
  public static BetDetailViewModel_AssistedFactory newInstance(Provider<Application> app,
      Provider<AlertService> alertService, Provider<AccountRepository> repository,
      Provider<ConfigurationManager> configurationManager) {
    return new BetDetailViewModel_AssistedFactory(app, alertService, repository, configurationManager);
  }
}
