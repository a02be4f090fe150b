package tag;

/**
 * The tag a CC file is read from.
 */
public interface NfcTag extends command.TagCommand {
}
