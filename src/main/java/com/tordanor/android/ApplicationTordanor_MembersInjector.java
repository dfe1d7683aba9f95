/*
 * Supplies an already-constructed ApplicationTordanor with eight collaborators taken from
 * providers. The constructor, reached directly or through create, only stores the providers.
 * injectMembers resolves each one in a fixed order and hands the result to a matching static
 * setter that writes a single field. The static setters can also be called alone to set one field
 * without any provider. Nothing is read back or checked, so a provider that returns null leaves
 * its field null.
 */
package com.tordanor.android;

import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager;
import com.tordanor.android.base_core.domain.push.PushProvider;
import com.tordanor.android.base_core.domain.udp.UdpManager;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills an existing ApplicationTordanor by assigning its fields directly, so those fields must stay
 * visible to this package and must not be private or final.
 */
public final class ApplicationTordanor_MembersInjector implements MembersInjector<ApplicationTordanor> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks them again; whether
   * that yields the same object depends on each provider.
   */
  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<AnnouncementsProcessing> announcementsProcessingProvider;

  private final Provider<SystemProvider> systemProvider;

  private final Provider<AppConfigImpl> appConfigProvider;

  private final Provider<DictionaryProvider> dictionaryProvider;

  private final Provider<PushProvider> pushProvider;

  private final Provider<FingerPrintManager> fingerPrintManagerProvider;

  private final Provider<UdpManager> udpManagerProvider;

  /**
   * Only stores the providers; none is called until injectMembers runs.
   */
  public ApplicationTordanor_MembersInjector(Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider, Provider<AppConfigImpl> appConfigProvider,
      Provider<DictionaryProvider> dictionaryProvider, Provider<PushProvider> pushProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider,
      Provider<UdpManager> udpManagerProvider) {
    this.errorProcessingProvider = errorProcessingProvider;
    this.announcementsProcessingProvider = announcementsProcessingProvider;
    this.systemProvider = systemProvider;
    this.appConfigProvider = appConfigProvider;
    this.dictionaryProvider = dictionaryProvider;
    this.pushProvider = pushProvider;
    this.fingerPrintManagerProvider = fingerPrintManagerProvider;
    this.udpManagerProvider = udpManagerProvider;
  }

  /**
   * Returns the interface type so callers depend only on MembersInjector; the eight providers go
   * to the constructor in the same order.
   */
  public static MembersInjector<ApplicationTordanor> create(
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider, Provider<AppConfigImpl> appConfigProvider,
      Provider<DictionaryProvider> dictionaryProvider, Provider<PushProvider> pushProvider,
      Provider<FingerPrintManager> fingerPrintManagerProvider,
      Provider<UdpManager> udpManagerProvider) {
    return new ApplicationTordanor_MembersInjector(errorProcessingProvider, announcementsProcessingProvider, systemProvider, appConfigProvider, dictionaryProvider, pushProvider, fingerPrintManagerProvider, udpManagerProvider);
  }

  /**
   * Run this on an instance before code reads any of these fields, since they keep their previous
   * values until then.
   */
  @Override
  public void injectMembers(ApplicationTordanor instance) {
    // Each provider's get is called just before its field is written, so if one throws, the fields
    // earlier in this sequence are already set and the later ones are not.
    injectErrorProcessing(instance, errorProcessingProvider.get());
    injectAnnouncementsProcessing(instance, announcementsProcessingProvider.get());
    injectSystemProvider(instance, systemProvider.get());
    injectAppConfig(instance, appConfigProvider.get());
    injectDictionaryProvider(instance, dictionaryProvider.get());
    injectPushProvider(instance, pushProvider.get());
    injectFingerPrintManager(instance, fingerPrintManagerProvider.get());
    injectUdpManager(instance, udpManagerProvider.get());
  }

  /**
   * Writes the field directly, overwriting any earlier value; a second call replaces the first
   * object.
   */
  public static void injectErrorProcessing(ApplicationTordanor instance,
      ErrorProcessing errorProcessing) {
    instance.errorProcessing = errorProcessing;
  }

  public static void injectAnnouncementsProcessing(ApplicationTordanor instance,
      AnnouncementsProcessing announcementsProcessing) {
    instance.announcementsProcessing = announcementsProcessing;
  }

  public static void injectSystemProvider(ApplicationTordanor instance,
      SystemProvider systemProvider) {
    instance.systemProvider = systemProvider;
  }

  /**
   * Takes the concrete AppConfigImpl rather than an interface, so the field it writes must accept
   * that class.
   */
  public static void injectAppConfig(ApplicationTordanor instance, AppConfigImpl appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectDictionaryProvider(ApplicationTordanor instance,
      DictionaryProvider dictionaryProvider) {
    instance.dictionaryProvider = dictionaryProvider;
  }

  public static void injectPushProvider(ApplicationTordanor instance, PushProvider pushProvider) {
    instance.pushProvider = pushProvider;
  }

  public static void injectFingerPrintManager(ApplicationTordanor instance,
      FingerPrintManager fingerPrintManager) {
    instance.fingerPrintManager = fingerPrintManager;
  }

  /**
   * Last setter in the injectMembers sequence, so this field is the final one assigned.
   */
  public static void injectUdpManager(ApplicationTordanor instance, UdpManager udpManager) {
    instance.udpManager = udpManager;
  }
}
