/*
 * Converts rendering task lists between protobuf messages and app-side objects. parseTaskBuckets
 * walks each bucket message, resolves its mode and optional animation timing string, and calls
 * parseTasks three times, passing the timing only for the main task list. parseTasks maps each
 * task name to a TaskType and, when given a timing, parses the task's "+"-joined animation effects
 * into an AnimationConfig. Malformed or unknown input is logged through Log2.e and dropped or
 * replaced with a default rather than thrown. buildProtoTasks goes the other way, writing name,
 * target and value back into Task messages.
 */
package unnamed;

import io.bidmachine.protobuf.rendering.Rendering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class RenderingTaskMapper {
    /**
     * Returns only the tasks that parse: one is dropped when it is the default instance or its
     * name is null or unmapped; a null timing means no entry gets an AnimationConfig.
     */
    public static final ArrayList parseTasks(List list, AnimationTiming timing) {
        ArrayList result = new ArrayList<>();
        for (Rendering.Phase.Event.Task task : (List<Rendering.Phase.Event.Task>) list) {
            // Throws NullPointerException for a null element, so a single null aborts the whole
            // list.
            task.getClass();
            TaskEntry entry;
            // Reference comparison: only the shared default instance object is skipped, not a
            // separately built message with equal content.
            if (task != Rendering.Phase.Event.Task.getDefaultInstance()) {
                Rendering.Phase.Event.Task.TaskName name = task.getName();
                TaskType type;
                if (name != null) {
                    // Both this switch and the one in buildProtoTasks cover the same 26 names, so
                    // a name added to one needs the other for a round trip.
                    switch (name) {
                        case TASK_NAME_START:
                            type = TaskType.Start;
                            break;
                        case TASK_NAME_MUTE:
                            type = TaskType.Mute;
                            break;
                        case TASK_NAME_UNMUTE:
                            type = TaskType.UnMute;
                            break;
                        case TASK_NAME_TRACK:
                            type = TaskType.Track;
                            break;
                        case TASK_NAME_CLOSE:
                            type = TaskType.Close;
                            break;
                        case TASK_NAME_SKIP:
                            type = TaskType.Skip;
                            break;
                        case TASK_NAME_OPEN:
                            type = TaskType.Open;
                            break;
                        case TASK_NAME_SHOW:
                            type = TaskType.Show;
                            break;
                        case TASK_NAME_HIDE:
                            type = TaskType.Hide;
                            break;
                        case TASK_NAME_PROGRESS:
                            type = TaskType.Progress;
                            break;
                        case TASK_NAME_SCHEDULE:
                            type = TaskType.Schedule;
                            break;
                        case TASK_NAME_LOCK_VISIBILITY:
                            type = TaskType.LockVisibility;
                            break;
                        case TASK_NAME_UNLOCK_VISIBILITY:
                            type = TaskType.UnlockVisibility;
                            break;
                        case TASK_NAME_NOTIFY_OPEN:
                            type = TaskType.NotifyOpen;
                            break;
                        case TASK_NAME_SIMULATE_CLICK:
                            type = TaskType.SimulateClick;
                            break;
                        case TASK_NAME_PRIVACY_SHEET:
                            type = TaskType.OpenPrivacySheet;
                            break;
                        case TASK_NAME_REPEAT:
                            type = TaskType.Repeat;
                            break;
                        case TASK_NAME_TOGGLE_STATE_GROUPS:
                            type = TaskType.ToggleStateGroups;
                            break;
                        case TASK_NAME_EXPAND:
                            type = TaskType.Expand;
                            break;
                        case TASK_NAME_COLLAPSE:
                            type = TaskType.Collapse;
                            break;
                        case TASK_NAME_REQUEST_PERMISSION:
                            type = TaskType.RequestPermission;
                            break;
                        case TASK_NAME_REPORT_CLICK:
                            type = TaskType.ReportClick;
                            break;
                        case TASK_NAME_PLAY:
                            type = TaskType.Play;
                            break;
                        case TASK_NAME_PAUSE:
                            type = TaskType.Pause;
                            break;
                        case TASK_NAME_CHANGE_LAYOUT:
                            type = TaskType.ChangeLayout;
                            break;
                        case TASK_NAME_CHANGE_ACTIVITY:
                            type = TaskType.ChangeActivity;
                            break;
                        default:
                            // Any other name is logged and the task skipped, rather than failing
                            // the whole parse.
                            Log2.e(new UnknownTaskNameException(name));
                            type = null;
                            break;
                    }
                } else {
                    // A null name yields no type and drops the task without logging.
                    type = null;
                }
                if (type != null) {
                    String target = task.getTarget();
                    // Target is null-checked here; value is not.
                    target.getClass();
                    String value = task.getValue();
                    AnimationConfig animationConfig;
                    // Effects are parsed only when the bucket supplied a timing; without one the
                    // effect string is ignored entirely.
                    if (timing != null) {
                        String animationEffect = task.getAnimationEffect();
                        animationEffect.getClass();
                        // Locale.ROOT keeps lowercasing independent of the device locale, so
                        // effect names compare the same on every device.
                        String effectsLower = animationEffect.toLowerCase(Locale.ROOT);
                        effectsLower.getClass();
                        // Effects are joined with "+" and each is colon-separated; for example
                        // "Slide:Left:Top+Fade" becomes "slide:left:top" and "fade", and the first
                        // splits into "slide", "left", "top".
                        Iterable effectNames = StringUtils.split(effectsLower, new String[]{"+"}, 0, 6);
                        ArrayList effects = new ArrayList<>();
                        for (String effectName : (Iterable<String>) effectNames) {
                            effectName.getClass();
                            String effectLower = effectName.toLowerCase(Locale.ROOT);
                            effectLower.getClass();
                            List parts = StringUtils.split(effectLower, new String[]{":"}, 0, 6);
                            Object effect = null;
                            // An empty part list is logged and contributes no effect.
                            if (parts.isEmpty()) {
                                Log2.e(new EmptyAnimationEffectException(effectLower));
                            } else {
                                String kind = (String) parts.get(0);
                                switch (kind) {
                                    case "slide": {
                                        // Slide needs a direction and an origin after the kind;
                                        // fewer than three parts is logged and skipped, and parts
                                        // beyond the third are ignored.
                                        if (parts.size() < 3) {
                                            Log2.e(new AnimationArgumentsException(1, kind, effectLower));
                                            break;
                                        }
                                        String directionValue = (String) parts.get(1);
                                        SlideDirection.Companion.getClass();
                                        // Direction and origin are looked up among the enum values
                                        // with findByValue; a string matching none gives null,
                                        // which is logged and drops only this effect while the
                                        // loop goes on.
                                        SlideDirection direction = (SlideDirection) ParseUtils.findByValue((ValueEnum[]) SlideDirection.values(), directionValue);
                                        if (direction == null) {
                                            Log2.e(new UnknownSlideDirectionException(directionValue, effectLower));
                                            break;
                                        }
                                        String originValue = (String) parts.get(2);
                                        SlideOrigin.Companion.getClass();
                                        SlideOrigin origin = (SlideOrigin) ParseUtils.findByValue((ValueEnum[]) SlideOrigin.values(), originValue);
                                        if (origin == null) {
                                            Log2.e(new UnknownSlideOriginException(originValue, effectLower));
                                            break;
                                        }
                                        effect = new SlideAnimation(direction, origin);
                                        break;
                                    }
                                    case "fade": {
                                        FadeAnimation fade = new FadeAnimation();
                                        effect = fade;
                                        // Fade reads no arguments from the string; its alpha is
                                        // set to 1.0 and any parts after "fade" are ignored.
                                        fade.alpha = 1.0F;
                                        break;
                                    }
                                    // Layout likewise ignores any parts after its kind.
                                    case "layout":
                                        effect = new LayoutAnimation();
                                        break;
                                    default:
                                        // Unknown kinds are logged and skipped; the other effects
                                        // in the same string still apply.
                                        Log2.e(new UnknownAnimationEffectException(kind));
                                        break;
                                }
                            }
                            if (effect != null) {
                                effects.add(effect);
                            }
                        }
                        // If no effect survived, no AnimationConfig is made, so a timing alone
                        // never animates a task.
                        if (effects.isEmpty()) {
                            effects = null;
                        }
                        if (effects != null) {
                            animationConfig = new AnimationConfig(timing, effects);
                        } else {
                            animationConfig = null;
                        }
                    } else {
                        animationConfig = null;
                    }
                    entry = new TaskEntry(type, target, value, animationConfig, 16);
                } else {
                    entry = null;
                }
            } else {
                entry = null;
            }
            // Skipped tasks leave no placeholder, so result positions need not match input
            // positions.
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Returns one TaskBucket per non-default bucket message, in input order, with its task lists
     * parsed by parseTasks.
     */
    public static final ArrayList parseTaskBuckets(List list) {
        ArrayList buckets = new ArrayList<>();
        for (Rendering.Phase.Event.TaskBucket protoBucket : (List<Rendering.Phase.Event.TaskBucket>) list) {
            protoBucket.getClass();
            Rendering.Phase.Event.TaskBucket defaultInstance = Rendering.Phase.Event.TaskBucket.getDefaultInstance();
            TaskBucket taskBucket = null;
            // As in parseTasks, only the identical default instance object is skipped.
            if (protoBucket != defaultInstance) {
                BucketMode.Companion companion = BucketMode.Companion;
                String mode = protoBucket.getMode();
                mode.getClass();
                Locale locale = Locale.ROOT;
                String lowerCase = mode.toLowerCase(locale);
                lowerCase.getClass();
                companion.getClass();
                // Mode is matched after Locale.ROOT lowercasing; a string matching no BucketMode
                // falls back to Parallel without logging.
                BucketMode bucketMode = (BucketMode) ParseUtils.findByValue((ValueEnum[]) BucketMode.values(), lowerCase);
                if (bucketMode == null) {
                    bucketMode = BucketMode.Parallel;
                }
                StateGroupList stateGroupsList = protoBucket.getStateGroupsList();
                stateGroupsList.getClass();
                // State groups are converted into a plain List through CollectionUtils.toList.
                List stateGroups = CollectionUtils.toList(stateGroupsList);
                List<Rendering.Phase.Event.Task> beforeTasksList = protoBucket.getBeforeTasksList();
                beforeTasksList.getClass();
                // Before tasks are parsed with a null timing, so they never carry animation.
                ArrayList beforeTasks = parseTasks(beforeTasksList, null);
                List<Rendering.Phase.Event.Task> tasksList = protoBucket.getTasksList();
                tasksList.getClass();
                String animationTiming = protoBucket.getAnimationTiming();
                animationTiming.getClass();
                AnimationTiming timing;
                // An empty timing string means no animation for the bucket's main tasks.
                if (animationTiming.length() == 0) {
                    timing = null;
                } else {
                    // Timing has the form duration:easing; for example "300:ease-in(0.4)" splits
                    // into "300" and "ease-in(0.4)".
                    List timingParts = StringUtils.split(animationTiming, new String[]{":"}, 0, 6);
                    String durationPart = (String) CollectionUtils.getOrNull(0, timingParts);
                    String durationText;
                    Long millis;
                    DurationValue duration;
                    // The duration is the first part, trimmed and read with toLongOrNull; a
                    // missing part or text it cannot read yields null.
                    if (durationPart != null && (durationText = StringUtils.trim(durationPart).toString()) != null && (millis = ParseUtils.toLongOrNull(durationText)) != null) {
                        int companionMarker = DurationValue.companionMarker;
                        // With "300", the count 300 is converted as milliseconds by
                        // DurationUtils.toDuration and wrapped in a DurationValue.
                        long converted = DurationUtils.toDuration(millis, TimeUnitType.MILLISECONDS);
                        duration = new DurationValue(converted);
                    } else {
                        duration = null;
                    }
                    // An unreadable duration voids the whole timing: it is logged and the main
                    // tasks get no animation even if the easing part was valid.
                    if (duration == null) {
                        Log2.e(new InvalidAnimationTimingException(animationTiming));
                        timing = null;
                    } else {
                        // The easing part is optional; getOrNull returns null when the split
                        // produced fewer than two parts.
                        String easingPart = (String) CollectionUtils.getOrNull(1, timingParts);
                        Easing easing = null;
                        if (easingPart != null) {
                            String easingText = StringUtils.trim(easingPart).toString();
                            if (easingText != null) {
                                String easingLower = easingText.toLowerCase(locale);
                                easingLower.getClass();
                                // Everything from the first "(" on is cut off and the rest
                                // trimmed, so "ease-in(0.4)" becomes "ease-in" and its arguments
                                // are discarded.
                                int parenIndex = StringUtils.indexOf(easingLower, "(", 0, false, 6);
                                String easingName;
                                if (parenIndex == -1) {
                                    easingName = easingLower;
                                } else {
                                    easingName = StringUtils.trim(easingLower.substring(0, parenIndex)).toString();
                                }
                                switch (easingName) {
                                    case "ease-in-out":
                                        easing = new EaseInOutEasing();
                                        break;
                                    case "ease-out":
                                        easing = new EaseOutEasing();
                                        break;
                                    case "linear":
                                        easing = new LinearEasing(1);
                                        break;
                                    case "ease-in":
                                        easing = new EaseInEasing();
                                        break;
                                    default:
                                        // Unknown easing names are logged before the fallback
                                        // below applies.
                                        Log2.e(new UnknownEasingException(easingName, easingLower, 1));
                                        easing = null;
                                        break;
                                }
                            }
                        }
                        // a missing or unknown easing falls back to ease-out
                        if (easing == null) {
                            easing = new EaseOutEasing();
                        }
                        // AnimationTiming takes the raw long from the DurationValue, not the
                        // wrapper.
                        long rawDuration = duration.rawValue;
                        timing = new AnimationTiming(easing, rawDuration);
                    }
                }
                // Only the main task list receives the parsed timing.
                ArrayList tasks = parseTasks(tasksList, timing);
                List<Rendering.Phase.Event.Task> afterTasksList = protoBucket.getAfterTasksList();
                afterTasksList.getClass();
                ArrayList afterTasks = parseTasks(afterTasksList, null);
                // The timing string is also stored on the bucket as given, even when parsing it
                // failed.
                String bucketAnimationTiming = protoBucket.getAnimationTiming();
                bucketAnimationTiming.getClass();
                taskBucket = new TaskBucket(bucketMode, stateGroups, beforeTasks, tasks, afterTasks, bucketAnimationTiming);
            }
            if (taskBucket != null) {
                buckets.add(taskBucket);
            }
        }
        return buckets;
    }

    /**
     * Converts TaskEntry objects back into Task messages, one per entry, in the same order.
     */
    public static final ArrayList buildProtoTasks(List list) {
        list.getClass();
        ArrayList protoTasks = new ArrayList<>(CollectionSizes.sizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            TaskEntry taskEntry = (TaskEntry) it.next();
            // A null entry or a null type throws NullPointerException and aborts the conversion.
            taskEntry.getClass();
            Rendering.Phase.Event.Task.Builder builder = Rendering.Phase.Event.Task.newBuilder();
            TaskType taskType = taskEntry.type;
            taskType.getClass();
            Rendering.Phase.Event.Task.TaskName taskName = null;
            // Inverse of the name switch in parseTasks, covering the same 26 types, so a TaskEntry
            // produced there converts back to its original name.
            switch (taskType) {
                case Track:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_TRACK;
                    break;
                case Open:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_OPEN;
                    break;
                case NotifyOpen:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_NOTIFY_OPEN;
                    break;
                case Skip:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_SKIP;
                    break;
                case Close:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_CLOSE;
                    break;
                case Mute:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_MUTE;
                    break;
                case UnMute:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_UNMUTE;
                    break;
                case Repeat:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_REPEAT;
                    break;
                case Show:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_SHOW;
                    break;
                case Hide:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_HIDE;
                    break;
                case Progress:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_PROGRESS;
                    break;
                case Schedule:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_SCHEDULE;
                    break;
                case Start:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_START;
                    break;
                case LockVisibility:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_LOCK_VISIBILITY;
                    break;
                case UnlockVisibility:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_UNLOCK_VISIBILITY;
                    break;
                case SimulateClick:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_SIMULATE_CLICK;
                    break;
                case OpenPrivacySheet:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_PRIVACY_SHEET;
                    break;
                case ToggleStateGroups:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_TOGGLE_STATE_GROUPS;
                    break;
                case Expand:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_EXPAND;
                    break;
                case Collapse:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_COLLAPSE;
                    break;
                case RequestPermission:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_REQUEST_PERMISSION;
                    break;
                case ReportClick:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_REPORT_CLICK;
                    break;
                case Play:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_PLAY;
                    break;
                case Pause:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_PAUSE;
                    break;
                case ChangeLayout:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_CHANGE_LAYOUT;
                    break;
                case ChangeActivity:
                    taskName = Rendering.Phase.Event.Task.TaskName.TASK_NAME_CHANGE_ACTIVITY;
                    break;
                default:
                    // A type with no case above reaches Unreachable.fail().
                    Unreachable.fail();
                    return null;
            }
            // Only name, target and value are written; a TaskEntry's AnimationConfig is not put
            // into the message, so animation does not survive a pass through this method and back
            // through parseTasks.
            Rendering.Phase.Event.Task.Builder taskBuilder = builder.setName(taskName).setTarget(taskEntry.target);
            taskBuilder.getClass();
            String value = taskEntry.value;
            // A null value is left unset, because generated protobuf setters throw
            // NullPointerException on null.
            if (value != null) {
                taskBuilder.setValue(value);
            }
            // build() yields an immutable message, added in entry order.
            Rendering.Phase.Event.Task task = taskBuilder.build();
            task.getClass();
            protoTasks.add(task);
        }
        return protoTasks;
    }
}
