/*
 * Dagger binding that builds a TaskCenterFragment and fills its injected fields. attach must run
 * first, since both fields start null: it resolves a binding for UUMS and a members-only binding
 * for BaseInjectFragment through the Linker. getDependencies reports both as member-injection
 * dependencies. get creates the fragment and passes it to injectMembers, which sets mUUMS and then
 * lets the supertype binding fill the base-class fields on the same object.
 */
package com.ralmenix.communitystaff.ui.homepage;

import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TaskCenterFragment>} implementation which injects the
 * annotated fields in TaskCenterFragment.
 */
public final class TaskCenterFragment$$InjectAdapter extends Binding<TaskCenterFragment>
		implements Provider<TaskCenterFragment>, MembersInjector<TaskCenterFragment> {

	private Binding<UUMS> mUUMS;

	private Binding<BaseInjectFragment> supertype;

	public TaskCenterFragment$$InjectAdapter() {
		// The two keys are the provide key and the members key; false makes the binding unscoped,
		// so each get returns a new fragment.
		super("com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment", "members/com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment", false, TaskCenterFragment.class);
	}

	@Override
	public void attach(Linker linker) {
		mUUMS = (Binding<UUMS>) linker.requestBinding("com.ralmenix.communitystaff.uums.UUMS", TaskCenterFragment.class, getClass().getClassLoader());
		// The members/ key asks only for injecting the base class's fields, not for a way to
		// construct it.
		supertype = (Binding<BaseInjectFragment>) linker.requestBinding("members/com.ralmenix.communitystaff.ui.BaseInjectFragment", TaskCenterFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mUUMS);
		injectMembersBindings.add(supertype);
	}

	@Override
	public TaskCenterFragment get() {
		TaskCenterFragment result = new TaskCenterFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(TaskCenterFragment object) {
		object.mUUMS = mUUMS.get();
		// The fragment's own field is set first, then the base-class fields, all on the one
		// instance.
		supertype.injectMembers(object);
	}

}
