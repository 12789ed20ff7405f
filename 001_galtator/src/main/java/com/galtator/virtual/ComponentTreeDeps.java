package com.galtator.virtual;

/**
 * Ties DaggerAppComponent to the inputs it was built from. There are three lists: 31 aggregated
 * dependencies (a through z, then a0 through e0), 15 component definitions (a through o) and one
 * root. Each entry is a class literal, so renaming or removing a listed class stops this file from
 * compiling. The lists must change whenever Hilt modules, entry points or components are added or
 * dropped.
 */
@dagger.hilt.internal.componenttreedeps.a(
    aggregatedDeps = {
      hilt_aggregated_deps.a.class,
      hilt_aggregated_deps.b.class,
      hilt_aggregated_deps.c.class,
      hilt_aggregated_deps.d.class,
      hilt_aggregated_deps.e.class,
      hilt_aggregated_deps.f.class,
      hilt_aggregated_deps.g.class,
      hilt_aggregated_deps.h.class,
      hilt_aggregated_deps.i.class,
      hilt_aggregated_deps.j.class,
      hilt_aggregated_deps.k.class,
      hilt_aggregated_deps.l.class,
      hilt_aggregated_deps.m.class,
      hilt_aggregated_deps.n.class,
      hilt_aggregated_deps.o.class,
      hilt_aggregated_deps.p.class,
      hilt_aggregated_deps.q.class,
      hilt_aggregated_deps.r.class,
      hilt_aggregated_deps.s.class,
      hilt_aggregated_deps.t.class,
      hilt_aggregated_deps.u.class,
      hilt_aggregated_deps.v.class,
      hilt_aggregated_deps.w.class,
      hilt_aggregated_deps.x.class,
      hilt_aggregated_deps.y.class,
      hilt_aggregated_deps.z.class,
      hilt_aggregated_deps.a0.class,
      hilt_aggregated_deps.b0.class,
      hilt_aggregated_deps.c0.class,
      hilt_aggregated_deps.d0.class,
      hilt_aggregated_deps.e0.class
    },
    defineComponentDeps = {
      dagger.hilt.processor.internal.definecomponent.codegen.a.class,
      dagger.hilt.processor.internal.definecomponent.codegen.b.class,
      dagger.hilt.processor.internal.definecomponent.codegen.c.class,
      dagger.hilt.processor.internal.definecomponent.codegen.d.class,
      dagger.hilt.processor.internal.definecomponent.codegen.e.class,
      dagger.hilt.processor.internal.definecomponent.codegen.f.class,
      dagger.hilt.processor.internal.definecomponent.codegen.g.class,
      dagger.hilt.processor.internal.definecomponent.codegen.h.class,
      dagger.hilt.processor.internal.definecomponent.codegen.i.class,
      dagger.hilt.processor.internal.definecomponent.codegen.j.class,
      dagger.hilt.processor.internal.definecomponent.codegen.k.class,
      dagger.hilt.processor.internal.definecomponent.codegen.l.class,
      dagger.hilt.processor.internal.definecomponent.codegen.m.class,
      dagger.hilt.processor.internal.definecomponent.codegen.n.class,
      dagger.hilt.processor.internal.definecomponent.codegen.o.class
    },
    rootDeps = dagger.hilt.internal.aggregatedroot.codegen.a.class
)
public final class ComponentTreeDeps {}
