/*
 * Supplies BetDetailViewModel instances through Hilt's assisted view-model factory interface. The
 * injected constructor stores four providers, and each create call asks every provider for its
 * value and passes the four results to the view model's constructor.
 */
package it.ixtevik.ixtevik_scommesse.ui.shared.betdetail;

import android.app.Application;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import it.ixtevik.ixtevik_scommesse.data.source.AccountRepository;
import it.ixtevik.ixtevik_scommesse.util.AlertService;
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager;

import javax.inject.Inject;
import javax.inject.Provider;

public final class BetDetailViewModel_AssistedFactory implements ViewModelAssistedFactory<BetDetailViewModel> {
  /**
   * Providers are kept instead of the values themselves, so each dependency is obtained only when
   * create runs.
   */
  private final Provider<Application> app;

  private final Provider<AlertService> alertService;

  private final Provider<AccountRepository> repository;

  private final Provider<ConfigurationManager> configurationManager;

  @Inject
  BetDetailViewModel_AssistedFactory(Provider<Application> app,
      Provider<AlertService> alertService, Provider<AccountRepository> repository,
      Provider<ConfigurationManager> configurationManager) {
    this.app = app;
    this.alertService = alertService;
    this.repository = repository;
    this.configurationManager = configurationManager;
  }

  @Override
  public BetDetailViewModel create(SavedStateHandle handle) {
    // Argument order must match the BetDetailViewModel constructor: application, alert service,
    // repository, then configuration manager.
    return new BetDetailViewModel(app.get(), alertService.get(), repository.get(), configurationManager.get());
  }
}
