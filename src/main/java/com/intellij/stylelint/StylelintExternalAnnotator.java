/*
 * Connects Stylelint to the IDE's external-annotation flow: acceptPsiFile decides which files are
 * checked by matching them against the project's configured glob pattern, annotate runs the
 * external Stylelint runner on the prepared input, and apply turns a JSLinterAnnotationResult into
 * editor annotations. Each annotation carries a whole-file Stylelint fix and a settings action.
 * The no-argument constructor gives an on-the-fly instance, while the shared static instance is
 * built with on-the-fly switched off.
 */
package com.intellij.stylelint;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.linter.GlobPatternUtil;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterAnnotationsBuilder;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterEditSettingsAction;
import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterInspection;
import com.intellij.lang.javascript.linter.JSLinterStandardFixes;
import com.intellij.lang.javascript.linter.JSLinterWithInspectionExternalAnnotator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import icons.JavaScriptLanguageIcons;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StylelintExternalAnnotator extends JSLinterExternalAnnotator<StylelintState> {

  /**
   * Shared non-on-the-fly instance; its flag reaches the runner through isOnTheFly() in annotate.
   */
  public static final StylelintExternalAnnotator INSTANCE_FOR_BATCH_INSPECTION =
    new StylelintExternalAnnotator(false);

  /**
   * Defaults to on-the-fly mode.
   */
  public StylelintExternalAnnotator() {
    super(true);
  }

  public StylelintExternalAnnotator(final boolean onTheFly) {
    super(onTheFly);
  }

  @Override
  protected @NotNull String getSettingsConfigurableID() {
    return "configurable.stylesheets.stylelint";
  }

  @Override
  protected Class<? extends JSLinterConfiguration<StylelintState>> getConfigurationClass() {
    return StylelintConfiguration.class;
  }

  @Override
  protected Class<? extends JSLinterInspection> getInspectionClass() {
    return StylelintInspection.class;
  }

  @Override
  protected boolean acceptPsiFile(@NotNull PsiFile file) {
    final VirtualFile vFile = file.getVirtualFile();
    final StylelintConfiguration cfg = StylelintConfiguration.getInstance(file.getProject());
    final String pattern = cfg.getExtendedState().getState().getFilesPattern();
    // Files without a backing VirtualFile are always rejected. The pattern is read from the
    // project state on every call, so a changed setting applies to the next check.
    return (vFile != null && GlobPatternUtil.isFileMatchingGlobPattern(file.getProject(), pattern, vFile));
  }

  @Override
  public @Nullable JSLinterAnnotationResult annotate(@NotNull JSLinterInput<StylelintState> input) {
    // The second runner argument is false here; the fix action builds the same runner with true
    // and expects a StylelintFixResult back.
    return new StylelintExternalRunner(isOnTheFly(), false).execute(input);
  }

  @Override
  public void apply(@NotNull final PsiFile file,
                    @Nullable final JSLinterAnnotationResult annotationResult,
                    @NotNull final AnnotationHolder holder) {
    // A null result means there is nothing to report, so the holder is left untouched.
    if (annotationResult == null) return;

    final String prefix = StylelintBundle.message("stylelint.error.prefix") + " ";
    // The same configurable instance backs both the edit-settings action and the annotations
    // builder.
    final StylelintConfigurable configurable = new StylelintConfigurable(file.getProject(), true);

    // The only extra quick fix is the whole-file Stylelint fix, and both the edit-settings and
    // edit-config entries are turned off.
    final JSLinterStandardFixes fixes =
      new JSLinterStandardFixes()
        .setOtherFixes(Collections.singletonList(new StylelintFixAction().asIntentionAction()))
        .setEditSettingsAction(new JSLinterEditSettingsAction(configurable, JavaScriptLanguageIcons.FileTypes.Stylelint))
        .setShowEditSettings(false)
        .setEditConfig(false);

    // Problems are highlighted per element, and file-level errors get the Stylelint icon.
    new JSLinterAnnotationsBuilder(file, annotationResult, holder,
                                   configurable, prefix, getInspectionClass(), fixes)
      .setHighlightingGranularity(JSLinterWithInspectionExternalAnnotator.HighlightingGranularity.element)
      .setDefaultFileLevelErrorIcon(JavaScriptLanguageIcons.FileTypes.Stylelint)
      .apply();
  }
}
