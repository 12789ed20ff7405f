/*
 * View binding for activity_browser that exposes the progress indicator, the toolbar and the web
 * view as typed fields. The inflate overloads produce the view tree, and bind looks up the three
 * children in that order, throwing on the first one that is missing.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ToolbarKit;

public final class ActivityBrowserBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final LinearProgressIndicator progressBar;
   @NonNull
   public final ToolbarKit toolbar;
   @NonNull
   public final WebView webView;

   private ActivityBrowserBinding(@NonNull ConstraintLayout rootView,
         @NonNull LinearProgressIndicator progressBar,
         @NonNull ToolbarKit toolbar,
         @NonNull WebView webView) {
      this.rootView = rootView;
      this.progressBar = progressBar;
      this.toolbar = toolbar;
      this.webView = webView;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToParent set to true needs a non-null parent, because the view is inflated detached
      // and then added with parent.addView.
      View root = inflater.inflate(R.layout.activity_browser, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityBrowserBinding bind(@NonNull View rootView) {
      // Lookups run progress_bar, then toolbar, then web_view, and id keeps the last one tried. If
      // only the web view is absent, the exception names web_view.
      int id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar != null) {
         id = R.id.toolbar;
         ToolbarKit toolbar = ViewBindings.findChildViewById(rootView, id);
         if (toolbar != null) {
            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView != null) {
               // Assumes the layout root is a ConstraintLayout. Any other root type throws
               // ClassCastException here.
               return new ActivityBrowserBinding((ConstraintLayout)rootView, progressBar, toolbar, webView);
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
