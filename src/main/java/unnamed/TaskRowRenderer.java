package unnamed;

/**
 * Row renderer of the task list (TaskListForm): the first line of the task's subject; the selected
 * row also shows its start date.
 */
public final class TaskRowRenderer extends SelectionHighlighter
{
  public final int handleEvent(int eventType, int eventId, int p0, int p1, Object g, Object r, Object o)
  {
    if (eventType == 90006 && eventId == 9100)
    {
      GraphicsWrapper graphics = (GraphicsWrapper)g;
      Bounds bounds = (Bounds)r;
      NoteRecord task = (NoteRecord)o;
      drawSelection(graphics, bounds, p0, p1);
      graphics.setColor(0);
      graphics.drawFittedStringPlain(task.text, 24, 2, bounds.width - 30);
      // A zero start time means unset, as in TaskDetailForm.
      if (p0 == p1 && task.timestamp != 0L)
        graphics.drawFittedStringPlain("Start: " + DateUtil.format(0, task.timestamp), 24, 2 + FontCache.fontHeight, bounds.width - 30);
      return 0;
    }
    return super.handleEvent(eventType, eventId, p0, p1, g, r, o);
  }
}
