package hob.ssh;

/**
 * File attributes for {@link SFTP_Session#openFile}; empty: a new file gets the server's
 * default attributes.
 */
public class SFTPATTS
{
}
