/*
 * Runs Stylelint in fix mode over a set of files and writes the fixed text back into their
 * documents. createTask builds either a modal or a background task. For each file, that task
 * gathers input under a read action and runs the external runner with its second flag set to true.
 * When the runner returns a StylelintFixResult, the new text replaces the document on the event
 * thread inside a write command. isFileAccepted limits the action to project content matching the
 * configured glob pattern.
 */
package com.intellij.stylelint;

import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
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
  @NlsSafe
  private static final String LINTER_NAME = "Stylelint";

  public StylelintFixAction() {
    super(() -> LINTER_NAME,
          StylelintBundle.messagePointer("action.Stylelint.Fix.description"),
          JavaScriptLanguageIcons.FileTypes.Stylelint);
  }

  @Override
  protected boolean needRefreshFilesAfter() {
    return false;
  }

  @Override
  protected boolean shouldSaveBeforeToolInvocation(@Nullable VirtualFile file) {
    // Only Stylelint config files and package.json are saved before the run; a null file gives
    // false.
    return file != null &&
           (StylelintUtil.isStylelintConfigFile(file) ||
            PackageJsonUtil.isPackageJsonFile(file));
  }

  @Override
  public boolean isFileAccepted(@NotNull Project project, @NotNull VirtualFile file) {
    final String pattern = StylelintConfiguration.getInstance(project).getExtendedState().getState().getFilesPattern();
    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    // A file outside project content is rejected even when it matches the pattern.
    return fileIndex.isInContent(file) && GlobPatternUtil.isFileMatchingGlobPattern(project, pattern, file);
  }

  @Override
  protected @NotNull JSLinterConfiguration<StylelintState> getConfiguration(@NotNull Project project) {
    return StylelintConfiguration.getInstance(project);
  }

  @Override
  protected Task createTask(@NotNull Project project,
                            @NotNull Collection<? extends VirtualFile> filesToProcess,
                            @NotNull Runnable completeCallback,
                            boolean modalProgress) {
    Consumer<ProgressIndicator> taskExecution = (indicator) -> {
      for (VirtualFile file : filesToProcess) {
        // Cancellation throws here and ends the loop, so completeCallback runs only after every
        // file has been visited.
        indicator.checkCanceled();

        // PSI lookup needs read access on this worker thread. The lambda yields null when the file
        // has no PSI, which leaves cfg null too.
        JSLinterInput<StylelintState> input = ReadAction.compute(() -> {
          final PsiFile f = PsiManager.getInstance(project).findFile(file);
          final StylelintState cfg = f != null ?
            StylelintConfiguration.getInstance(f.getProject()).getExtendedState().getState() : null;

          return cfg != null ? JSLinterInput.create(f, cfg, null) : null;
        });

        // Files without input are skipped silently and do not stop the batch.
        if (input == null) continue;

        // Runs outside the read action, so the external process does not hold the read lock while
        // it works.
        final String newContent = runStylelintFix(input);
        if (newContent != null) {
          setFileContent(input.getPsiFile(), newContent);
        }
      }
      completeCallback.run();
    };

    // Both task kinds are cancellable and share the same per-file loop.
    if (modalProgress) {
      return new Task.Modal(project, StylelintBundle.message("stylelint.fix.modal.title"), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          taskExecution.consume(indicator);
        }
      };
    }
    else {
      return new Task.Backgroundable(project, StylelintBundle.message("stylelint.fix.background.title"), true) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          taskExecution.consume(indicator);
        }
      };
    }
  }

  public @Nullable String runStylelintFix(@NotNull JSLinterInput<StylelintState> input) {
    final JSLinterAnnotationResult result = new StylelintExternalRunner(false, true).execute(input);
    // Any other result, including null, gives null, and the caller then leaves the file unchanged.
    return (result instanceof StylelintFixResult) ?
      ((StylelintFixResult) result).getNewFileContent() : null;
  }

  private static void setFileContent(@NotNull PsiFile psiFile, @NotNull String fileContent) {
    // invokeAndWait blocks the worker until the write finishes, so files are updated one at a time
    // in order.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      Document document = PsiDocumentManager.getInstance(psiFile.getProject()).getDocument(psiFile);
      if (document != null) {
        // The length comparison short-circuits the full text comparison. Identical content skips
        // the write, so unchanged files get no modification or undo entry.
        if (document.getTextLength() != fileContent.length() || !document.getText().equals(fileContent)) {
          WriteCommandAction.runWriteCommandAction(
            psiFile.getProject(),
            StylelintBundle.message("stylelint.fix.modal.title"),
            null,
            () -> document.setText(fileContent));
        }
      }
    });
  }
}
