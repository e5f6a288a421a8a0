package com.intellij.stylelint;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonCommonUtil;
import com.intellij.lang.javascript.linter.GlobPatternUtil;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterFixAction;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Consumer;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StylelintFixAction extends JSLinterFixAction {
  @NlsSafe private static final String LINTER_NAME = "Stylelint";

  public StylelintFixAction() {
    super(() -> LINTER_NAME,
          StylelintBundle.messagePointer("action.Stylelint.Fix.description"),
          JavaScriptLanguageIcons.FileTypes.Stylelint);
  }

  @Override
  protected boolean needRefreshFilesAfter() {
    // Fixed text is applied through the Document here, so no file refresh is requested.
    return false;
  }

  @Override
  protected boolean shouldSaveBeforeToolInvocation(@Nullable VirtualFile file) {
    // The external tool reads its config and package.json from disk, so unsaved edits to them must
    // be saved first.
    return file != null && (StylelintUtil.isStylelintConfigFile(file) || PackageJsonCommonUtil.isPackageJsonFile(file));
  }

  @Override
  public boolean isFileAccepted(@NotNull Project project, @NotNull VirtualFile file) {
    String pattern = StylelintConfiguration.getInstance(project).getExtendedState().getState().getFilesPattern();
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    return fileIndex.isInContent(file) && GlobPatternUtil.isFileMatchingGlobPattern(project, pattern, file);
  }

  @Override
  @NotNull
  protected JSLinterConfiguration<StylelintState> getConfiguration(@NotNull Project project) {
    return StylelintConfiguration.getInstance(project);
  }

  @Override
  protected Task createTask(@NotNull Project project,
                            @NotNull Collection<? extends VirtualFile> filesToProcess,
                            @NotNull Runnable completeCallback,
                            boolean modalProgress) {

    Consumer<ProgressIndicator> task = indicator -> {
      for (VirtualFile file : filesToProcess) {
        // On cancellation this throws, so the remaining files and completeCallback are both
        // skipped.
        indicator.checkCanceled();

        // PSI lookup needs a read action. A file with no PSI or no Stylelint state yields null and
        // is skipped.
        JSLinterInput<StylelintState> input = ReadAction.compute(() -> {
          PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
          StylelintState state = psiFile != null ? StylelintConfiguration.getInstance(psiFile.getProject()).getExtendedState().getState() : null;

          return state != null ? JSLinterInput.create(psiFile, state, null) : null;
        });

        if (input == null) {
          continue;
        }

        String newContent = runStylelintFix(input);
        if (newContent != null) {
          setFileContent(input.getPsiFile(), newContent);
        }
      }

      completeCallback.run();
    };

    Task.Backgroundable t = new Task.Backgroundable(project, StylelintBundle.message("stylelint.fix.modal.title"), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        task.consume(indicator);
      }
    };
    return t.toModalIfNeeded(modalProgress);
  }

  @Nullable
  public String runStylelintFix(@NotNull JSLinterInput<StylelintState> input) {
    JSLinterAnnotationResult result = new StylelintExternalRunner(false, true).execute(input);
    // Any result other than a fix result, such as an error, gives null, and the file is left as
    // is.
    return result instanceof StylelintFixResult ? ((StylelintFixResult)result).getNewFileContent() : null;
  }

  private static void setFileContent(@NotNull PsiFile psiFile, @NotNull String fileContent) {
    // Document edits must run on the event thread, and invokeAndWait blocks this background loop
    // until the edit is applied, so files are written one at a time and all before
    // completeCallback.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      Document document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
      // The cheap length check runs before the full text comparison, and the write command is
      // skipped when the text is unchanged, so an unchanged file gets no undo entry and is not
      // marked modified.
      if (document != null && (document.getTextLength() != fileContent.length() || !document.getText().equals(fileContent))) {
        WriteCommandAction.runWriteCommandAction(psiFile.getProject(), StylelintBundle.message("stylelint.fix.modal.title"), null, () -> {
          document.setText(fileContent);
        });
      }
    });
  }
}
