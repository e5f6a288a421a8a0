/*
 * These tests run the plug-in through the example host against a real Stylelint. Each test stores
 * settings with open, writes files into a fresh temporary folder, and drives one part: the
 * annotator, the batch inspection, the fix action, the quick fix, the settings page, the Actions
 * on Save entry or the save listener. Because fixes edit documents, results are checked on disk
 * only after saved has written all documents. open must come first, since every later step uses
 * its project.
 */
package com.intellij.stylelint;

import static com.intellij.ExampleHostKt.*;
import static org.junit.jupiter.api.Assertions.*;

import com.intellij.ide.actionsOnSave.ActionOnSaveBackedByOwnConfigurable;
import com.intellij.ide.actionsOnSave.ActionOnSaveContext;
import com.intellij.ide.actionsOnSave.ActionOnSaveInfoProvider;
import com.intellij.ide.actionsOnSave.impl.ActionsOnSaveFileDocumentManagerListener;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.javascript.linter.ExtendedLinterState;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the example host loads it from plugin.xml, running the real Stylelint. */
class StylelintPluginTest {
  /**
   * Has two problems under the test config: "#ffffff" breaks color-hex-length "short" and "b {}"
   * breaks block-no-empty. FIXED shortens the colour but keeps the empty block, so only the colour
   * is fixed.
   */
  private static final String FIXABLE = "a { color: #ffffff; }\nb {}\n";
  private static final String FIXED = "a { color: #fff; }\nb {}\n";

  /**
   * JUnit makes a new folder for each test, so configs and files from one test never reach
   * another.
   */
  @TempDir Path dir;
  private Project project;

  /**
   * Replaces the project and its stored settings; calling it again later in a test switches the
   * settings. The package path is resolved against the working directory, not the temporary
   * folder, and the empty config path leaves the search for .stylelintrc.json to Stylelint.
   */
  private void open(boolean enabled, boolean runOnSave) throws Exception {
    project = new Project(dir.toString());
    StylelintConfiguration.getInstance(project).setExtendedState(new ExtendedLinterState<>(
      enabled, new StylelintState(new File("node_modules/stylelint").getAbsolutePath(), "", "**/*.css", runOnSave)));
  }

  private VirtualFile file(String name, String text) throws Exception {
    // Each non-dot file first writes the config that turns on the two rules. The inner call's name
    // starts with ".", so it writes the config without recursing again.
    if (!name.startsWith(".")) file(".stylelintrc.json", "{\"rules\":{\"color-hex-length\":\"short\",\"block-no-empty\":true}}");
    // Creates parent folders, so nested names such as "sub/b.css" can be written.
    Files.createDirectories(dir.resolve(name).getParent());
    return new VirtualFile(Files.writeString(dir.resolve(name), text).toString());
  }

  /**
   * Writes open documents to disk first, because the fix action, the quick fix and the save
   * listener change documents rather than files.
   */
  private String saved(String name) throws Exception {
    FileDocumentManager.getInstance().saveAllDocuments();
    return Files.readString(dir.resolve(name));
  }

  @Test
  void highlightsProblemsOfMatchingFiles() throws Exception {
    open(true, false);
    List<Annotation> annotations = annotate(project, file("a.css", FIXABLE), annotator());
    // One annotation for the long hex colour and one for the empty block.
    assertEquals(2, annotations.size());
    Annotation hexLength = annotations.get(1);
    assertEquals("Stylelint: Expected \"#ffffff\" to be \"#fff\" (color-hex-length)", hexLength.getMessage());
    // Stylelint's line and column range becomes offsets 4 to 11: "a { " is four characters and
    // "#ffffff" spans the next seven.
    assertEquals("#ffffff", FIXABLE.substring(hexLength.getStartOffset(), hexLength.getEndOffset()));
    assertEquals("Fix Stylelint problems", hexLength.getFixes().get(0).getText());
    assertEquals(List.of(), annotate(project, file("b.scss", FIXABLE), annotator()));
  }

  @Test
  void batchInspectionAnnotates() throws Exception {
    open(true, false);
    // The batch inspection uses the annotator that is not on the fly.
    assertFalse(inspection().getExternalAnnotatorForBatchInspection().isOnTheFly());
    assertEquals(2, annotate(project, file("a.css", FIXABLE), inspection().getExternalAnnotatorForBatchInspection()).size());
  }

  @Test
  void failedRunGivesOneFileLevelError() throws Exception {
    open(true, false);
    VirtualFile css = file("a.css", FIXABLE);
    // The config is deleted after file() wrote it. With no config path set, Stylelint finds no
    // config, the run fails, and its message line is expected to become the single annotation.
    Files.delete(dir.resolve(".stylelintrc.json"));
    Annotation error = annotate(project, css, annotator()).get(0);
    assertTrue(error.isFileLevel());
    // Only the first line matching "…Error: " in the failed run's output is kept, and "Stylelint:
    // " is put before it.
    assertEquals("Stylelint: ConfigurationError: No configuration provided for " + css.getPath(), error.getMessage());
    assertEquals("Edit settings", error.getFixes().get(0).getText());
  }

  @Test
  void fixActionFixesAcceptedFiles() throws Exception {
    open(true, false);
    // a.css and sub/b.css match the pattern, c.scss does not, and ok.css already holds the fixed
    // text.
    List<VirtualFile> files = List.of(file("a.css", FIXABLE), file("sub/b.css", FIXABLE), file("c.scss", FIXABLE), file("ok.css", FIXED));
    // A known modification time, checked again at the end, shows whether ok.css was written. Since
    // its fixed text equals its text, its document should stay untouched.
    assertTrue(dir.resolve("ok.css").toFile().setLastModified(1000));
    // False asks for a background task rather than a modal one, so the next line waits for it to
    // finish.
    fixAction().actionPerformed(project, files, false);
    Application.INSTANCE.waitForTasks();
    assertEquals(FIXED, saved("a.css"));
    assertEquals(FIXED, saved("sub/b.css"));
    assertEquals(FIXABLE, saved("c.scss"));
    assertEquals(1000, dir.resolve("ok.css").toFile().lastModified());
  }

  @Test
  void quickFixFixesTheFile() throws Exception {
    open(true, false);
    VirtualFile css = file("a.css", FIXABLE);
    // Takes the first annotation's first fix and invokes it on the file's PSI. It is expected to
    // run Stylelint with --fix over the whole file.
    annotate(project, css, annotator()).get(0).getFixes().get(0).invoke(project, PsiManager.getInstance(project).findFile(css));
    assertEquals(FIXED, saved("a.css"));
  }

  /**
   * Gets the projectConfigurable registered in plugin.xml for this project, builds its form and
   * loads the stored settings into it, as the settings dialog does before showing a page.
   */
  private StylelintConfigurable openSettingsPage() {
    StylelintConfigurable configurable = Application.INSTANCE.<StylelintConfigurable>instances("projectConfigurable", "instance", project).get(0);
    configurable.createComponent();
    configurable.reset();
    return configurable;
  }

  @Test
  void settingsPageShowsAndStoresTheSettings() throws Exception {
    open(true, false);
    StylelintConfigurable configurable = openSettingsPage();
    assertEquals("**/*.css", configurable.getStylelintView().getExtendedState().getState().getFilesPattern());
    configurable.getStylelintView().setRunOnSaveCheckBoxSelected(true);
    configurable.apply();
    // Reads back through a new Project object for the same folder; this is true only if apply
    // stored the run-on-save change.
    assertTrue(StylelintConfiguration.getInstance(new Project(dir.toString())).getExtendedState().getState().isRunOnSave());
  }

  /**
   * Takes the first registered actionOnSaveInfoProvider and its first entry. openPages maps page
   * ids to open forms, standing for the pages the settings dialog has created.
   */
  private ActionOnSaveBackedByOwnConfigurable<?> actionOnSave(Map<String, Object> openPages) {
    ActionOnSaveInfoProvider provider = Application.INSTANCE.<ActionOnSaveInfoProvider>instances("actionOnSaveInfoProvider", "implementation").get(0);
    return provider.getActionOnSaveInfos(new ActionOnSaveContext(project, openPages)).iterator().next();
  }

  @Test
  void actionsOnSaveEntryFollowsStoredSettingsAndOpenForm() throws Exception {
    // Run on save is stored as on, but Stylelint is disabled, so the entry reports itself off and
    // offers a link to enable it.
    open(false, true);
    assertFalse(actionOnSave(Map.of()).isActionOnSaveEnabled());
    assertEquals("Stylelint is disabled", actionOnSave(Map.of()).getComment().getText());
    assertEquals("Enable Stylelint", actionOnSave(Map.of()).getActionLinks().get(0).getText());
    open(true, false);
    // Once enabled, the entry's comment shows the stored file pattern.
    assertEquals("Files: **/*.css", actionOnSave(Map.of()).getComment().getText());
    StylelintConfigurable configurable = openSettingsPage();
    // Given the open form under its page id, the entry reads and writes that form instead of the
    // stored settings.
    ActionOnSaveBackedByOwnConfigurable<?> info = actionOnSave(Map.of("configurable.stylesheets.stylelint", configurable));
    info.setActionOnSaveEnabled(true);
    assertTrue(configurable.getStylelintView().getExtendedState().getState().isRunOnSave());
    assertTrue(info.isActionOnSaveEnabled());
    // Without the open page, the entry reads the stored state, which is still off because apply
    // was never called.
    assertFalse(actionOnSave(Map.of()).isActionOnSaveEnabled());
  }

  @Test
  void savingRunsStylelintFixWhenRunOnSaveIsSet() throws Exception {
    // Run on save is off, so the first save writes the text unchanged.
    open(true, false);
    VirtualFile css = file("a.css", FIXABLE);
    ActionsOnSaveFileDocumentManagerListener.Companion.save(project, FileDocumentManager.getInstance().getDocument(css));
    assertEquals(FIXABLE, saved("a.css"));
    // Turning run on save on makes the next save run the fix before writing the file.
    open(true, true);
    ActionsOnSaveFileDocumentManagerListener.Companion.save(project, FileDocumentManager.getInstance().getDocument(css));
    assertEquals(FIXED, saved("a.css"));
  }
}
