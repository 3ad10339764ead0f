/*
 * Fills FileTask's four injected fields (repository, context, notification manager and event bus)
 * from their providers. Each injectMembers call asks every provider for an instance, so the
 * bindings' scopes decide whether tasks share these objects. FileTask's constructor triggers it
 * through the component. The constructor's null checks are Java asserts and run only when
 * assertions are enabled.
 */
package com.soldanix.network.filetransport;

import android.app.NotificationManager;
import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.jokubasdargis.rxbus.AndroidRxBus;

public final class FileTaskMembersInjector implements MembersInjector<FileTask> {
    private final Provider<FileTransferRepository> repositoryProvider;
    private final Provider<Context> contextProvider;
    private final Provider<NotificationManager> notificationManagerProvider;
    private final Provider<AndroidRxBus> rxBusProvider;

    public FileTaskMembersInjector(
        Provider<FileTransferRepository> repositoryProvider,
        Provider<Context> contextProvider,
        Provider<NotificationManager> notificationManagerProvider,
        Provider<AndroidRxBus> rxBusProvider) {
      assert repositoryProvider != null;
      this.repositoryProvider = repositoryProvider;
      assert contextProvider != null;
      this.contextProvider = contextProvider;
      assert notificationManagerProvider != null;
      this.notificationManagerProvider = notificationManagerProvider;
      assert rxBusProvider != null;
      this.rxBusProvider = rxBusProvider;
    }

    public static MembersInjector<FileTask> create(
        Provider<FileTransferRepository> repositoryProvider,
        Provider<Context> contextProvider,
        Provider<NotificationManager> notificationManagerProvider,
        Provider<AndroidRxBus> rxBusProvider) {
      return new FileTaskMembersInjector(
          repositoryProvider, contextProvider, notificationManagerProvider, rxBusProvider);
    }

    @Override
    public void injectMembers(FileTask instance) {
      // Fails fast on a null target rather than injecting into nothing.
      if (instance == null) {
        throw new NullPointerException("Cannot inject members into a null reference");
      }
      // Overwrites any existing values in the fields, so calling this again replaces the task's
      // dependencies.
      instance.repository = repositoryProvider.get();
      instance.context = contextProvider.get();
      instance.notificationManager = notificationManagerProvider.get();
      instance.rxBus = rxBusProvider.get();
    }
}
