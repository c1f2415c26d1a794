/*
 * Puts each char key back at its origin and shows text[offset + i] on key i, or hides it. It then
 * refreshes the view and schedules RedrawRowsInner one delay later.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class RedrawRowsTask extends Timer.Task {
    final RedrawRowsStep step;

    RedrawRowsTask(RedrawRowsStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.step.view.charKeys.length; ++i) {
            this.step.view.charKeys[i].setPosition(this.step.view.origins[i][0], this.step.view.origins[i][1]);
            // A key is hidden past the end of text or where text holds '.'. For example, offset 2
            // with text length 3 shows only key 0, provided it isn't '.'.
            if (this.step.view.offset + i >= this.step.view.text.length || this.step.view.text[this.step.view.offset + i] == '.') {
                this.step.view.charKeys[i].setVisible(false);
                continue;
            }

            this.step.view.charKeys[i].setText("" + this.step.view.text[this.step.view.offset + i]);
            this.step.view.charKeys[i].setVisible(true);
        }

        this.step.view.refreshView();
        Timer.schedule(new RedrawRowsInner(this), this.step.delay);
    }
}
