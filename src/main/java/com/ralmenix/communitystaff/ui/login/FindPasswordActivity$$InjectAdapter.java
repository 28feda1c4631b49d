/*
 * Dagger binding for the password-reset screen. attach resolves the UUMS binding and the base
 * activity's members binding from the linker. get builds the activity with its no-argument
 * constructor and then runs injectMembers, which assigns mUUMS and passes the object to the base
 * binding for the inherited fields. attach has to run before get or injectMembers, because both
 * fields stay null until then.
 */
package com.ralmenix.communitystaff.ui.login;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides FindPasswordActivity and injects its members.
 */
public final class FindPasswordActivity$$InjectAdapter extends Binding<FindPasswordActivity> implements Provider<FindPasswordActivity>, MembersInjector<FindPasswordActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public FindPasswordActivity$$InjectAdapter() {
    // The provide key is the class name and the members key carries the "members/" prefix. false
    // marks the binding as not a singleton, so each get call builds a new activity.
    super("com.ralmenix.communitystaff.ui.login.FindPasswordActivity", "members/com.ralmenix.communitystaff.ui.login.FindPasswordActivity", false, FindPasswordActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", FindPasswordActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseInjectActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", FindPasswordActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies go only in the members set, because the no-argument constructor needs
    // none.
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FindPasswordActivity get() {
    FindPasswordActivity result = new FindPasswordActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FindPasswordActivity object) {
    object.mUUMS = mUUMS.get();
    // The own field is set first and the inherited fields after it, through the base class's
    // members binding.
    supertype.injectMembers(object);
  }

}
