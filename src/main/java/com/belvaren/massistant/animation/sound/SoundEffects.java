package com.belvaren.massistant.animation.sound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belvaren.massistant.animation.AnimationTypeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Plays a sound for some specified animations. The sound file info is loaded
 * from the mapping file in the assets or in the file system.
 *
 * @see android.media.AudioManager
 */
public class SoundEffects
{
	/**
	 * An application log tag.
	 */
	static final String TAG = SoundEffects.class.getSimpleName();

	/**
	 * The directory containing all the sound files.
	 */
	private String soundDirectory;

	/**
	 * The sound pool is used to play all the audio.
	 */
	SoundPool soundPool;

	/**
	 * This maps the animation type to the sound ids loaded by the SoundPool.
	 */
	final Map soundIds = new HashMap();

	/**
	 * A Broadcast Receiver to control new animation types.
	 */
	private BroadcastReceiver receiver;

	/**
	 * The system service used to find the current volume settings.
	 */
	AudioManager audioManager;


	/**
	 * Fake sounds constructor.
	 */
	private SoundEffects()
	{
		
	}


	/**
	 * Constructs a new SoundEffects instance. It loads the mapping of
	 * animations to source sound files and then initializes the audio engine by
	 * adding each of the sounds to the SoundPool.
	 *
	 * @param context
	 *            The application's context.
	 * @param sounds
	 *            Input stream resolving sounds from the asset directory.
	 *
	 * @throws IOException
	 *             If some IO exception occurred
	 * @throws XmlPullParserException
	 *             if mapping file contains invalid XML strings.
	 */
	private SoundEffects(Context context, InputStream sounds) throws IOException, XmlPullParserException {
		// Parse mapping file to string.
		List entries = parseMapping(sounds);

		// If anything's been parsed, initialize sound mechanism.
		if (!entries.isEmpty())
		{
			// Set only when entries exist. With an empty mapping, audioManager and soundPool stay
			// null, and the receiver returns early on the null pool.
			audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			// Asset sounds are resolved under "spoony/sounds/", not relative to any directory.
			loadFromAssets(context, entries);
		}
	}


	/**
	 * Constructs a new SoundEffects instance. It loads the mapping of
	 * animations to source sound files and then initializes the audio engine by
	 * adding each of the sounds to the SoundPool.
	 *
	 * @param context
	 *            The application's context.
	 * @param sounds
	 *            Input stream resolving sounds from the loaded directory.
	 * @param directory
	 *            A sound directory.
	 *
	 * @throws IOException
	 *             If some IO exception occurred
	 * @throws XmlPullParserException
	 *             if mapping file contains invalid XML strings.
	 */
	private SoundEffects(Context context, InputStream sounds, String directory) throws IOException,
			XmlPullParserException
	{
		// Parse mapping file to string.
		List entries = parseMapping(sounds);

		// If anything's been parsed, initialize sound mechanism.
		if (!entries.isEmpty())
		{
			audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			loadFromDirectory(directory, entries);
		}
	}


	/**
	 * Takes the list of sounds to initialize and loads each.
	 *
	 * @param directory
	 *            A sound directory.
	 * @param entries
	 *            The list of sound entries.
	 */
	private void loadFromDirectory(String directory, List entries)
	{
		// Recorded even when entries are empty, so clearSounds can still remove this directory's
		// "sounds" folder.
		this.soundDirectory = directory;

		// The pool allows two simultaneous streams on STREAM_MUSIC, the same stream whose volume
		// the receiver reads.
		if (entries != null && !entries.isEmpty())
		{
			// Create the sound pool.
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

			// Load each animation item into the sound pool.
			for (SoundEntry entry : (List<SoundEntry>) entries)
			{
				// Example: directory "d" and file "a.ogg" give "d/sounds/a.ogg".
				String fp = directory + "/sounds/" + entry.fileName;
				// load returns an id at once while decoding continues in the background.
				int id = soundPool.load(fp, 1);

				// If the sound ID returned is greater than 0 then we have been
				// successful.
				if (id > 0)
				{
					// A later entry for the same animation type overwrites the earlier id.
					soundIds.put(entry.animationType, id);
				}
			}
		}
	}


	/**
	 * Takes the list of sounds to initialize and loads each. Particularly,
	 * takes sounds from the assets.
	 *
	 * @param context
	 *            An application context
	 * @param entries
	 *            The list of sound entries.
	 */
	private void loadFromAssets(Context context, List entries)
	{
		if (entries != null && !entries.isEmpty())
		{
			// Create the sound pool.
			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

			final AssetManager mgr = context.getAssets();

			// Load each animation item into the sound pool.
			for (SoundEntry entry : (List<SoundEntry>) entries)
			{
				String fp = String.format("spoony/sounds/%s", entry.fileName);

				AssetFileDescriptor descriptor;

				try
				{
					// openFd fails for a missing asset; that entry gets no sound and the rest
					// still load.
					descriptor = mgr.openFd(fp);
					int id = soundPool.load(descriptor, 1);
					// Unlike loadFromDirectory, the id is stored without the greater-than-zero
					// check.
					soundIds.put(entry.animationType, id);
					descriptor.close();
				}
				catch (IOException e)
				{
					// The sound file is skipped.
				}
			}
		}
	}


	/**
	 * Constructs a new instance of SoundEffects from the mapping file in the
	 * specified directory.
	 * 
	 * @param mappingDirectory
	 *            A directory where the mapping file is stored.
	 * @param soundDirectory
	 *            A directory where the sound files are stored.
	 * @param context
	 *            A context.
	 *
	 * @return A new instance or null if the mapping can't be loaded.
	 */
	public static SoundEffects createFromDirectory(String mappingDirectory, String soundDirectory, Context context)
	{
		// Example: "m" gives "m/mapping.xml". The mapping sits directly in this directory, while
		// sounds are read from soundDirectory plus "/sounds/".
		final File mappingFile = new File(String.format("%s/%s", mappingDirectory, "mapping.xml"));

		FileInputStream stream = null;

		try
		{
			stream = new FileInputStream(mappingFile);
			// Any failure, including a missing file or bad XML, yields null here, not an empty
			// instance.
			return new SoundEffects(context, stream, soundDirectory);
		}
		catch (Exception e)
		{
			// The mapping file may be not loaded yet.
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					// Nothing to do.
				}
			}
		}

		return null;
	}


	/**
	 * Constructs a new instance of SoundEffects in an environment of the
	 * specified assets.
	 * 
	 * @param context
	 *            The context to load resources into. Shouldn't be null.
	 * @return A new instance.
	 */
	public static SoundEffects createFromAssets(Context context)
	{
		InputStream stream = null;

		try
		{
			AssetManager assets = context.getAssets();
			String assetName = "spoony/sounds/mapping.xml";
			stream = assets.open(assetName);
			return new SoundEffects(context, stream);
		}
		catch (Exception e)
		{
			// Any failure yields an empty instance, so this method never returns null. With no
			// pool, the receiver plays nothing.
			return new SoundEffects();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					// Nothing to do.
				}
			}
		}
	}


	/**
	 * Fully starts the SoundEffects mechanism.
	 * 
	 * @param context
	 *            A context passed to register a receiver.
	 */
	public final void register(Context context)
	{
		// Construct a new receiver.
		receiver = new AnimationChangeReceiver(this, (byte)0);

		// Register the receiver so that it will be notified whenever a new
		// animation type is selected on the screen.
		IntentFilter filter = new IntentFilter("com.belvaren.massistant.animation.ANIMATION_TYPE_CHANGED");
		// Broadcasts must put the new type in the NEW_TYPE extra that AnimationChangeReceiver
		// reads.
		context.registerReceiver(receiver, filter);
	}


	/**
	 * Stops the SoundEffects mechanism.
	 * 
	 * @param context
	 *            A context passed to unregister a receiver.
	 *
	 * @see #unregister(Context)
	 */
	public final void stop(Context context)
	{
		// Only the receiver is detached; loaded sounds stay, so a later register resumes playback.
		unregister(context);
	}


	/**
	 * Release resources used by the SoundEffects mechanism.
	 * 
	 * @param context
	 *            A context passed to unregister a receiver.
	 *
	 * @see #unregister(Context)
	 */
	public final void release(Context context)
	{
		unregister(context);

		if (!soundIds.isEmpty() || soundPool != null)
		{
			soundIds.clear();

			if (soundPool != null)
			{
				soundPool.release();
				// A null pool makes the receiver return early and lets a later load create a fresh
				// pool.
				soundPool = null;
			}
		}
	}


	/**
	 * Performs the real unregister of the receiver used in SoundEffect
	 * Mechanism.
	 * 
	 * @param context
	 *            A context passed to unregister a receiver.
	 */
	private void unregister(Context context)
	{
		// Unregister the receiver.
		if (receiver != null)
		{
			try
			{
				// Unregistering a receiver the context doesn't know throws; that is swallowed so
				// stop and release can both be called.
				context.unregisterReceiver(receiver);
			}
			catch (Exception e)
			{
				// The receiver wasn't registered.
			}

			// With receiver null, further unregister calls do nothing.
			receiver = null;
		}
	}


	/**
	 * Passes a mapping XML file and gets object representation of it.
	 *
	 * @param mappingStream
	 *            A stream of the mapping XML file.
	 * @return A list of sound entries.
	 * @throws IOException
	 *             If some IO exception occurred.
	 * @throws XmlPullParserException
	 *             if mapping file contains invalid XML strings.
	 */
	private static List parseMapping(InputStream mappingStream) throws IOException, XmlPullParserException {
		// The XML parsed used to extract data from the mapping file.
		final XmlPullParserFactory factory;
		final XmlPullParser parser;
		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		// A null encoding lets the parser detect it from the stream.
		parser.setInput(mappingStream, null);

		int eventType = parser.getEventType();

		final List entries = new ArrayList();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			// Tags match case-insensitively and other elements are ignored. Missing attributes
			// give null fields, and such entries are still added.
			if (eventType == XmlPullParser.START_TAG && "Sound".equalsIgnoreCase(parser.getName()))
			{
				String animationType = parser.getAttributeValue(null, "animation");
				String fileName = parser.getAttributeValue(null, "filename");
				SoundEntry currentEntry = new SoundEntry((byte)0);
				currentEntry.animationType = animationType;
				currentEntry.fileName = fileName;
				entries.add(currentEntry);
			}

			parser.next();
			eventType = parser.getEventType();
		}

		// Empty when no Sound tag exists; the constructors then skip audio setup.
		return entries;
	}



	/**
	 * Substitutes current sound directory and mapping file with new one.
	 *
	 * @param context
	 *            A context passed to unregister a receiver.
	 * @param from
	 *            New sound directory.
	 * @param to
	 *            The directory the new mapping file is copied to.
	 */
	public final void updateSounds(Context context, String from, String to)
	{
		// Example: from "f" reads "f/sounds/mapping.xml", which is later copied to
		// "to/mapping.xml".
		String mappingFileName = String.format("%s/sounds/mapping.xml", from);
		File mappingFile = new File(mappingFileName);

		FileInputStream stream = null;
		List entries = null;

		// Create an input stream of the mapping file if possible.
		try
		{
			stream = new FileInputStream(mappingFile);
		}
		catch (FileNotFoundException e)
		{
			// With no new mapping, the current sounds stay loaded and the receiver stays
			// registered.
			return;
		}

		// We may face a problem while parsing some corrupted files.
		try
		{
			// A parse error returns before the copy and release below, so the current sounds
			// stay loaded.
			entries = parseMapping(stream);
		}
		catch (Exception e)
		{
			// The current mapping and sounds are kept.
			return;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				// Nothing to do.
			}
		}

		// Copy data to the original directory.
		String originalMappingFilename = String.format("%s/mapping.xml", to);

		// Ensure data file has successfully been copied.
		if (AnimationTypeSet.copyFile(mappingFileName, originalMappingFilename))
		{
			// Remove data file.
			File oldMapping = new File(mappingFileName);
			// The source mapping is deleted only after a successful copy.
			oldMapping.delete();
		}

		// Clear current sound pool.
		release(context);

		// If anything's been parsed, initialize sound mechanism.
		if (entries != null && !entries.isEmpty())
		{
			// release also unregistered the receiver, so register must be called again before the
			// new sounds play.
			audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			loadFromDirectory(from, entries);
		}
	}


	/**
	 * Clears current sounds directory.
	 */
	public final void clearSounds()
	{
		// Has anything to delete?
		if (soundDirectory == null)
		{
			return;
		}

		// Deletion goes one level deep; File.delete fails on a folder that still has entries.
		File soundDir = new File(String.format("%s/sounds/", soundDirectory));

		if (!soundDir.exists())
		{
			return;
		}

		if (!soundDir.isDirectory())
		{
			return;
		}

		File[] contents = soundDir.listFiles();

		// Remove each file in the directory.
		for (File file : contents)
		{
			file.delete();
		}

		soundDir.delete();
	}
}
