/*
 * Dagger binding that creates and injects ModifyMemberActivity. attach asks the Linker for the
 * UUMS binding and for the members binding of BaseInjectActivity. getDependencies reports both as
 * member-injection dependencies. injectMembers sets mUUMS and then lets the supertype binding fill
 * the inherited fields. get builds a new activity with the no-arg constructor and injects it.
 * attach must run before get or injectMembers, because both bindings start out null.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModifyMemberActivity$$InjectAdapter extends Binding<ModifyMemberActivity> implements Provider<ModifyMemberActivity>, MembersInjector<ModifyMemberActivity> {
  private Binding<UUMS> mUUMS;
  private Binding<BaseInjectActivity> supertype;

  public ModifyMemberActivity$$InjectAdapter() {
    // The first key provides whole instances and the members/ key covers field injection only;
    // false marks the binding as not a singleton.
    super("com.ralmenix.communitystaff.ui.personalcenter.ModifyMemberActivity", "members/com.ralmenix.communitystaff.ui.personalcenter.ModifyMemberActivity", false, ModifyMemberActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", ModifyMemberActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseInjectActivity>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectActivity", ModifyMemberActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mUUMS);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ModifyMemberActivity get() {
    ModifyMemberActivity result = new ModifyMemberActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ModifyMemberActivity object) {
    object.mUUMS = mUUMS.get();
    supertype.injectMembers(object);
  }

}
