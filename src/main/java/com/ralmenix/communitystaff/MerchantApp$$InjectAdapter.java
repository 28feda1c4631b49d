/*
 * Lets the Dagger 1 object graph build or fill a MerchantApp. attach looks up the UUMS binding by
 * its key, and getDependencies reports it as a member dependency. get and injectMembers then copy
 * its value into the mUUMS field, so attach must run before either of them.
 */
package com.ralmenix.communitystaff;

import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MerchantApp$$InjectAdapter extends Binding<MerchantApp>
    implements Provider<MerchantApp>, MembersInjector<MerchantApp> {
  private Binding<UUMS> mUUMS;

  public MerchantApp$$InjectAdapter() {
    // The arguments are, in order: the provider key, the members key, not a singleton, and the
    // bound class.
    super("com.ralmenix.communitystaff.MerchantApp", "members/com.ralmenix.communitystaff.MerchantApp", false, MerchantApp.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", MerchantApp.class, getClass().getClassLoader());
  }

  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
  }

  @Override
  public MerchantApp get() {
    MerchantApp result = new MerchantApp();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MerchantApp object) {
    // This works only because mUUMS is package-visible and this class is in the same package.
    object.mUUMS = mUUMS.get();
  }

}
