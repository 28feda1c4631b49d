/*
 * Dagger binding that builds ChangePhoneActivity and fills its injected fields. attach must run
 * first: it looks up the UUMS binding and the base class's field-injection binding, and until then
 * both fields are null. get creates the activity with its no-arg constructor, then injectMembers
 * sets mUUMS and passes the same object on to the base class binding.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class ChangePhoneActivity$$InjectAdapter extends Binding<ChangePhoneActivity> implements Provider<ChangePhoneActivity>, MembersInjector<ChangePhoneActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public ChangePhoneActivity$$InjectAdapter() {
    // Provide key, members key, and false for singleton, so each get() returns a new activity.
    super("com.ralmenix.communitystaff.ui.personalcenter.ChangePhoneActivity", "members/com.ralmenix.communitystaff.ui.personalcenter.ChangePhoneActivity", false, ChangePhoneActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", ChangePhoneActivity.class, getClass().getClassLoader());
    // The "members/" key asks for BaseInjectActivity's field injector rather than a provider, so
    // the base class's fields are filled on this same object.
    supertype = (Binding<BaseInjectActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", ChangePhoneActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChangePhoneActivity get() {
    ChangePhoneActivity result = new ChangePhoneActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChangePhoneActivity object) {
    object.mUUMS = mUUMS.get();
    // This class's own field is set first; the base class's injections follow.
    supertype.injectMembers(object);
  }

}
