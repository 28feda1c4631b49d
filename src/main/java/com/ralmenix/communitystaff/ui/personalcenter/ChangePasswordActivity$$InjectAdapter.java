/*
 * Dagger binding that builds ChangePasswordActivity and fills its injected fields. attach() looks
 * up the binding for UUMS and the members binding for BaseInjectActivity. getDependencies()
 * reports both as members-injection dependencies. injectMembers() sets mUUMS and then hands the
 * object to the supertype binding so the base class fields are filled too. attach() must run
 * before get() or injectMembers(), because both binding fields are null until then.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for ChangePasswordActivity.
 */
public final class ChangePasswordActivity$$InjectAdapter extends Binding<ChangePasswordActivity> implements Provider<ChangePasswordActivity>, MembersInjector<ChangePasswordActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public ChangePasswordActivity$$InjectAdapter() {
    super("com.ralmenix.communitystaff.ui.personalcenter.ChangePasswordActivity", "members/com.ralmenix.communitystaff.ui.personalcenter.ChangePasswordActivity", false, ChangePasswordActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>)linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", ChangePasswordActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the supertype's field injector, not a provider of
    // BaseInjectActivity instances.
    supertype = (Binding<BaseInjectActivity>)linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", ChangePasswordActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChangePasswordActivity get() {
    ChangePasswordActivity result = new ChangePasswordActivity();
    // get() creates a new activity on every call and injects it before returning it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChangePasswordActivity object) {
    // This class's own field is set first, then the inherited fields through the supertype
    // binding.
    object.mUUMS = mUUMS.get();
    supertype.injectMembers(object);
  }

}
