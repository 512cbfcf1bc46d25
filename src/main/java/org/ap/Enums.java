/*
 * Defines the fixed vocabularies the agent works with: startup options, logging and scheduling
 * choices, the relational schema of its preference, reference and statistics tables, media file
 * types and roles, serial-port settings, platform-specific native names, and folders that are
 * treated as protected. Most of the nested enums fill two HashMaps in a static block when the enum
 * class loads, so lookupByOrdinal and lookupByString can turn a stored ordinal or string back into
 * a constant, returning null on any miss. Table links each table to its column enum through
 * EnumSet.allOf, and each column enum links back through a static table field. Every column
 * describes itself through TableColumn as a java.sql.Types code, the matching SQL type name, an
 * optional length and the Java class of its values. Several columns report another enum declared
 * here as their Java type, so the schema and the vocabularies it refers to are kept together in
 * one place.
 */
package org.ap;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.sql.Types;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holder for nested types only: it declares no fields or methods of its own, so everything is
 * reached as Enums.X, or as X after an import of the nested type.
 */
public class Enums
{
	/**
	 * Three commands with no lookup maps, so text can only be turned back into a Directive through
	 * the built-in valueOf, which throws IllegalArgumentException on an unknown name instead of
	 * returning null like the lookup methods elsewhere in this file.
	 */
	public enum Directive {
		StartIngestion,
		StopIngestion,
		RestartIngestion;
	}
	
	/**
	 * Declared from least to most severe, so ordinals follow severity: DEBUG is 0, INFO 1, WARN 2
	 * and ERROR 3, and DEBUG.compareTo(ERROR) is negative. Reordering the constants would change
	 * that ordering and every ordinal looked up through lookupByOrdinal.
	 */
	public enum LogLevel {
		DEBUG, 
		INFO,
		WARN,
		ERROR;
		
		/**
		 * Reverse index from ordinal to constant. It is filled once by the static block below and
		 * only read afterwards, and class initialization publishes it to every thread, so reads
		 * after loading need no locking.
		 */
		final static Map <Integer, LogLevel> lookupByOrdinal = new HashMap<Integer, LogLevel>();
		/**
		 * Keyed by toString(), which for these constants is the declared name, so
		 * lookupByString("WARN") finds WARN while "warn" or " WARN" find nothing, because the
		 * HashMap compares strings exactly.
		 */
		final static Map <String, LogLevel> lookupByString = new HashMap<String, LogLevel>();
	    static {
	        // Runs after every constant exists, because enum constants are created before the
	        // remaining static initializers. The two maps above must stay declared before this
	        // block, since it reads them.
	        for (LogLevel v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Returns null for any id outside 0 to 3, for example -1 or 4, instead of throwing as
		 * values()[id] would; the int is boxed to an Integer key for the HashMap lookup.
		 */
		public static LogLevel lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		/**
		 * Returns null for unknown text and also for a null argument, since HashMap accepts a null
		 * key and simply finds no entry stored under it.
		 */
		public static LogLevel lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Its two names repeat the top two LogLevel names, so
	 * LogLevel.lookupByString(level.toString()) converts WARN or ERROR into the matching LogLevel.
	 * The ordinals differ, though: WARN is 0 here but 2 in LogLevel, so ordinals must not be
	 * carried from one enum to the other.
	 */
	public enum EmailLogEntriesLevel { 
		WARN, 
		ERROR;

		final static Map <Integer, EmailLogEntriesLevel> lookupByOrdinal = new HashMap<Integer, EmailLogEntriesLevel>();
		final static Map <String, EmailLogEntriesLevel> lookupByString = new HashMap<String, EmailLogEntriesLevel>();
	    static {
	        // Same pattern as LogLevel: one pass over values() fills both maps, and a later
	        // constant with the same text would replace an earlier one in lookupByString.
	        for (EmailLogEntriesLevel v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Only ids 0 and 1 exist here; lookupByOrdinal(2) returns null rather than throwing.
		 */
		public static EmailLogEntriesLevel lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static EmailLogEntriesLevel lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Three logging layouts; with no toString override, the lookup key is the exact constant name,
	 * such as DailyRolling.
	 */
	public enum LogType { 
		SingleRollingFile, 
		DailyRolling, 
		WeeklyRolling;

		final static Map <Integer, LogType> lookupByOrdinal = new HashMap<Integer, LogType>();
		final static Map <String, LogType> lookupByString = new HashMap<String, LogType>();
	    static {
	        for (LogType v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Depends on declaration order: inserting a constant before WeeklyRolling would move its
		 * ordinal from 2 to 3 and change what a previously saved 2 resolves to.
		 */
		public static LogType lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static LogType lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Command-line options. Each constant overrides toString with a lower camel-case spelling and
	 * reports the Java class its value parses to (null for options that take no value), whether it
	 * is mutually exclusive, and which other options may accompany it. The constant bodies are
	 * anonymous subclasses, so getClass() on a constant differs from StartupParameter.class;
	 * getDeclaringClass() gives the enum type.
	 */
	public enum StartupParameter {
		AgentName {
			// The text form differs from name(): toString gives "agentName" while valueOf still
			// needs "AgentName". lookupByString below is keyed by this text form, so it expects
			// the camel-case spelling.
			@Override public String toString() {
				return "agentName";
			}
			
			// String.class marks an option that carries a text value, in contrast to the null
			// returned by options such as Help that take none.
			public Class<?> getJavaType() {
				return String.class;
			}

			// false lets AgentName be given together with other options; CommandLine and Register
			// both list it among their optional companions.
			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			// EnumSet.noneOf builds a fresh empty set on every call, so a caller may add to the
			// result without affecting any later call or any other constant.
			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * No value follows this option: getJavaType is null, so the static block skips it when
		 * measuring type-name widths.
		 */
		CommandLine {
			@Override public String toString() {
				return "commandLine";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			// true marks an option meant to stand apart from the others, apart from the companions
			// it lists in optionalParams.
			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			// Allows five companions: UserName, Password, AgentName, ConfigServer and Serial.
			// Register below allows the same set minus Serial. Naming sibling constants inside a
			// method body is fine because it only runs after every constant has been created.
			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.of(
					UserName,
					Password,
					AgentName,
					ConfigServer,
					Serial
				);
			}
		},

		/**
		 * Its value parses as java.net.URL, whose simple name is three characters long and
		 * therefore never raises longestJavaTypeLength above the six of String.
		 */
		ConfigServer {
			@Override public String toString() {
				return "configServer";
			}
			
			public Class<?> getJavaType() {
				return URL.class;
			}

			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Like the Show options and ResetAgentId, this is mutually exclusive, takes no value and
		 * accepts no companions at all.
		 */
		Help {
			@Override public String toString() {
				return "help";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Carries a String value, and both CommandLine and Register accept it as a companion.
		 */
		Password {
			@Override public String toString() {
				return "password";
			}
			
			public Class<?> getJavaType() {
				return String.class;
			}

			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Mutually exclusive and valueless, like CommandLine, but its companion set leaves out
		 * Serial.
		 */
		Register {
			@Override public String toString() {
				return "register";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				// Four companions: UserName, Password, AgentName and ConfigServer; each call
				// builds a new set.
				return EnumSet.of(
					UserName,
					Password,
					AgentName,
					ConfigServer
				);
			}
		},

		/**
		 * A valueless, mutually exclusive option with no companions.
		 */
		ResetAgentId {
			@Override public String toString() {
				return "resetAgentId";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Carries a String value; among the constants here, only CommandLine lists it as an
		 * allowed companion.
		 */
		Serial {
			@Override public String toString() {
				return "serial";
			}
			
			public Class<?> getJavaType() {
				return String.class;
			}

			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * The Show options from here through ShowVersion all share one shape: toString text, null
		 * Java type, mutually exclusive, and empty required and optional sets.
		 */
		ShowAgentId {
			@Override public String toString() {
				return "showAgentId";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		ShowBuild {
			@Override public String toString() {
				return "showBuild";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * At 23 characters, "showDefaultConfigServer" is the second-longest option text, behind
		 * "showDefaultWebSocketsServer".
		 */
		ShowDefaultConfigServer {
			@Override public String toString() {
				return "showDefaultConfigServer";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Its text, "showDefaultWebSocketsServer", is 27 characters, the longest toString here, so
		 * the static block leaves longestParameterLength at 27.
		 */
		ShowDefaultWebSocketsServer {
			@Override public String toString() {
				return "showDefaultWebSocketsServer";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		ShowPortalServer {
			@Override public String toString() {
				return "showPortalServer";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		ShowTmpDir {
			@Override public String toString() {
				return "showTmpDir";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		ShowVersion {
			@Override public String toString() {
				return "showVersion";
			}
			
			public Class<?> getJavaType() {
				return null;
			}

			@Override public boolean isMutuallyExclusive() {
				return true;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Parses to java.net.URI rather than URL, unlike ConfigServer; both simple names are three
		 * characters long.
		 */
		WebSocketsServer {
			@Override public String toString() {
				return "webSocketsServer";
			}
			
			public Class<?> getJavaType() {
				return URI.class;
			}

			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		},

		/**
		 * Declared last, so its ordinal is 16 among the 17 constants; lookupByOrdinal(17) returns
		 * null.
		 */
		UserName {
			@Override public String toString() {
				return "userName";
			}
			
			public Class<?> getJavaType() {
				return String.class;
			}

			@Override public boolean isMutuallyExclusive() {
				return false;
			}

			public EnumSet<StartupParameter> requiredParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}

			public EnumSet<StartupParameter> optionalParams() {
				return EnumSet.noneOf(StartupParameter.class);
			}
		};
		
		/**
		 * Both maps are keyed as in the other enums, but here the string keys are the overridden
		 * camel-case texts, not the constant names.
		 */
		final static Map <Integer, StartupParameter> lookupByOrdinal = new HashMap<Integer, StartupParameter>();
		final static Map <String, StartupParameter> lookupByString = new HashMap<String, StartupParameter>();
		/**
		 * Package-private and not final, so any class in org.ap can read or reassign it. The
		 * static block sets it to the length of the longest toString text, which is 27 with the
		 * present constants.
		 */
		static int longestParameterLength = 0;
		/**
		 * Ends as 6, the length of "String": the only non-null Java types are String, URL and URI,
		 * and options returning null are skipped.
		 */
		static int longestJavaTypeLength = 0;
	    static {
	        // One pass fills both maps and both widths. A duplicate toString text would silently
	        // replace the earlier constant in lookupByString, so every override must stay
	        // distinct.
	        for (StartupParameter v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        	if (v.toString().length() > longestParameterLength)
	        		longestParameterLength = v.toString().length();
	        	// The null check comes first because getSimpleName would throw
	        	// NullPointerException on the null that valueless options return; && stops
	        	// evaluation before that call.
	        	if (v.getJavaType() != null && v.getJavaType().getSimpleName().length() > longestJavaTypeLength)
	        		longestJavaTypeLength = v.getJavaType().getSimpleName().length();
	        }
	    }
		
		/**
		 * Valid ids run from 0 to 16; anything else, including negative numbers, yields null.
		 */
		public static StartupParameter lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		/**
		 * Expects the camel-case text, such as "showVersion"; passing the constant name
		 * "ShowVersion" returns null.
		 */
		public static StartupParameter lookupByString(String value) {
			return lookupByString.get(value);
		}

		/**
		 * Declared abstract so every constant must supply its own answer; adding a constant
		 * without all four overrides fails to compile.
		 */
		abstract public boolean isMutuallyExclusive();

		/**
		 * No constant currently lists any required companion; every one returns an empty set.
		 */
		abstract public EnumSet<StartupParameter> requiredParams();

		abstract public EnumSet<StartupParameter> optionalParams();

		abstract public Class<?> getJavaType();
	};

	/**
	 * The longest name, ManagementIdRevisionIdComponentIndex, is 36 characters, which fits inside
	 * the VARCHAR(64) declared by the content-naming columns that use this enum as their Java
	 * type.
	 */
	public enum ContentNamingFormat {
		ContentId, 
		ManagementIdComponentIndex, 
		ManagementIdContentId, 
		ManagementIdRevisionIdComponentIndex, 
		ManagementIdRevisionIdContentId, 
		OriginalFileName, 
		OriginalFileNamePartialContentId, 
		TransmissionReferenceRoleUpdated;
		
		final static Map <Integer, ContentNamingFormat> lookupByOrdinal = new HashMap<Integer, ContentNamingFormat>();
		final static Map <String, ContentNamingFormat> lookupByString = new HashMap<String, ContentNamingFormat>();
	    static {
	        for (ContentNamingFormat v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Ordinals 0 to 7 map to the eight formats in declaration order; any other id gives null.
		 */
		public static ContentNamingFormat lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static ContentNamingFormat lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * NoSubFolders appears both here and in FeedFolderStructure, but they are distinct constants
	 * of different enum types and never equal each other.
	 */
	public enum ContentFolderStructure {
		Entitlement,
		Entry,
		EntitlementAndEntry,
		NoSubFolders;
		
		final static Map <Integer, ContentFolderStructure> lookupByOrdinal = new HashMap<Integer, ContentFolderStructure>();
		final static Map <String, ContentFolderStructure> lookupByString = new HashMap<String, ContentFolderStructure>();
	    static {
	        for (ContentFolderStructure v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static ContentFolderStructure lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		/**
		 * Keyed by the plain constant names, so "EntitlementAndEntry" finds its constant and any
		 * other spelling returns null.
		 */
		public static ContentFolderStructure lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * The constant Date is an ordinary enum constant unrelated to any date class;
	 * lookupByString("Date") returns it and lookupByString("IdDate") returns the other one.
	 */
	public enum FeedNamingFormat {
		Date, 
		IdDate;
		
		final static Map <Integer, FeedNamingFormat> lookupByOrdinal = new HashMap<Integer, FeedNamingFormat>();
		final static Map <String, FeedNamingFormat> lookupByString = new HashMap<String, FeedNamingFormat>();
	    static {
	        for (FeedNamingFormat v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static FeedNamingFormat lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static FeedNamingFormat lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Three folder layouts for feed files, looked up by name or by ordinal 0 to 2.
	 */
	public enum FeedFolderStructure {
		Id,
		Name,
		NoSubFolders;
		
		final static Map <Integer, FeedFolderStructure> lookupByOrdinal = new HashMap<Integer, FeedFolderStructure>();
		final static Map <String, FeedFolderStructure> lookupByString = new HashMap<String, FeedFolderStructure>();
	    static {
	        for (FeedFolderStructure v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static FeedFolderStructure lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static FeedFolderStructure lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * The Java type of the FeedPreferences EntitlementType column, which is declared VARCHAR(32);
	 * the longest name, SavedSearch, is 11 characters.
	 */
	public enum EntitlementType 
	{ 
		Product, 
		SavedSearch, 
		Package;
		
		final static Map <Integer, EntitlementType> lookupByOrdinal = new HashMap<Integer, EntitlementType>();
		final static Map <String, EntitlementType> lookupByString = new HashMap<String, EntitlementType>();
	    static {
	        for (EntitlementType v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static EntitlementType lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static EntitlementType lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Each constant names one table and returns the full column set of its column enum.
	 * EnumSet.allOf iterates in ordinal order, so the declaration order of a column enum is the
	 * order in which a caller sees its columns.
	 */
	public enum Table
	{
		AgentPreferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(AgentPreferencesTableColumn.class);
			}
		},

		ApplicationPreferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(ApplicationPreferencesTableColumn.class);
			}
		},

		DefaultFeedPreferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(DefaultFeedPreferencesTableColumn.class);
			}
		},

		/**
		 * Shares MediaFiltersTableColumn with MediaFilters, so the two tables have identical
		 * columns, while MediaFiltersTableColumn.getTable() reports MediaFilters only.
		 */
		DefaultMediaFilters {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(MediaFiltersTableColumn.class);
			}
		},

		DeleteExpiredContent {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(DeleteExpiredContentTableColumn.class);
			}
		},

		DuplicateMedia {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(DuplicateMediaTableColumn.class);
			}
		},

		DuplicateStories {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(DuplicateStoriesTableColumn.class);
			}
		},

		EntryReferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(EntryReferencesTableColumn.class);
			}
		},

		FeedPreferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(FeedPreferencesTableColumn.class);
			}
		},

		MediaFilters {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(MediaFiltersTableColumn.class);
			}
		},

		MediaReferences {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(MediaReferencesTableColumn.class);
			}
		},

		Statistics {
			@Override public EnumSet<? extends TableColumn> getTableColumns() {
				return EnumSet.allOf(StatisticsTableColumn.class);
			}
		};
		
		/**
		 * Keyed by constant name, since Table does not override toString.
		 */
		final static Map <Integer, Table> lookupByOrdinal = new HashMap<Integer, Table>();
		final static Map <String, Table> lookupByString = new HashMap<String, Table>();
	    static {
	        for (Table v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static Table lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static Table lookupByString(String value) {
			return lookupByString.get(value);
		}

    	/**
    	 * Each call returns a new EnumSet. The wildcard type lets every constant return a set of a
    	 * different column enum, and callers read its elements through TableColumn.
    	 */
    	abstract public EnumSet<? extends TableColumn> getTableColumns();
	}

	/**
	 * Describes the agent's own settings table: five VARCHAR(64) text columns and two SMALLINT
	 * flags. Every constant returns a java.sql.Types code and a type-name string that describe the
	 * same type and have to be kept in step by hand.
	 */
	public enum AgentPreferencesTableColumn implements TableColumn
	{
		/**
		 * The configuration server's URL
		 */
		ConfigurationServer {
			// The int code from java.sql.Types and the string from getSqlTypeName state the same
			// type twice; changing one without the other leaves the two disagreeing.
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			// Each call constructs a new Integer, so two results are never == to each other;
			// compare them with equals or intValue.
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			// URL here, while WebSocketsServer below uses URI, the same split as between the
			// StartupParameter options of the same names.
			public Class<?> getJavaType() {
				return URL.class;
			} 
		},

		WebSocketsServer {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return URI.class;
			} 
		},

		/**
		 * The agent's name
		 */
		AgentName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		UserName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		Password {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		ShowQuitApplicationConfirmationDialog {
			// Boolean settings are held in SMALLINT columns, with boolean.class as their Java
			// type.
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			// null because SMALLINT has a fixed size; only VARCHAR columns in this file carry a
			// length.
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		ShowStopIngestionConfirmationDialog {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		};
		
		/**
		 * Static, so getTable answers for the whole enum type rather than per column. Initializing
		 * it loads Table, whose own static setup never touches the column enums, so the two do not
		 * form an initialization cycle.
		 */
		final static Table table = Table.AgentPreferences;
		final static Map <Integer, AgentPreferencesTableColumn> lookupByOrdinal = new HashMap<Integer, AgentPreferencesTableColumn>();
		final static Map <String, AgentPreferencesTableColumn> lookupByString = new HashMap<String, AgentPreferencesTableColumn>();
	    static {
	        for (AgentPreferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Valid ids are 0 to 6 for the seven columns; others give null.
		 */
		public static AgentPreferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static AgentPreferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		/**
		 * Not part of TableColumn, so code holding only a TableColumn cannot reach it and must
		 * know the concrete enum type to learn the table.
		 */
		public static Table getTable() {
			return table;
		}

	    /**
	     * Re-declares the TableColumn methods as abstract, so each constant body is compelled to
	     * implement all four.
	     */
	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * The widest table: configuration identity and timestamps, server addresses, file paths,
	 * duplicate-filter switches, thread-pool sizes, logging, email and serial-port settings.
	 * Several constants share their names with enum types nested in Enums, which matters for how
	 * the class literals below resolve.
	 */
	public enum ApplicationPreferencesTableColumn implements TableColumn
	{
		/**
		 * The name of the configuration
		 */
		ConfigurationName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		/**
		 * The ID of the configuration
		 */
		ConfigurationId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		/**
		 * The timestamp that corresponds to the last time the configuration was modified
		 */
		ConfigurationLastModified {
			// Timestamps are BIGINT columns, wide enough for the long values they are read as.
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Long.class, the wrapper, while many other BIGINT columns report long.class; the
				// two Class objects are not equal, so code that dispatches on getJavaType must
				// handle both.
				return Long.class;
			} 
		},

		/**
		 * The timestamp that corresponds to the last time the configuration was downloaded
		 */
		ConfigurationLastDownloaded {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return Long.class;
			} 
		},

		/**
		 * The Web Feeds' server's URL
		 */
		FeedServer {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// URL, like the agent's ConfigurationServer column.
				return URL.class;
			} 
		},

		/**
		 * The SMTP server used to send email
		 */
		EmailServer {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// The mail server is plain text rather than a URL, unlike FeedServer above.
				return String.class;
			} 
		},

		BaseFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// File paths get VARCHAR(1024), sixteen times the 64 allowed for names and
				// servers; a longer path exceeds the declared length.
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				// File.class marks a column whose text is a filesystem path.
				return File.class;
			} 
		},

		/**
		 * If a file is less than this number of bytes then the downloading is canceled.
		 */
		CancelThreshold {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// long.class, a primitive type, unlike the Long wrapper reported for the
				// configuration timestamps above.
				return long.class;
			} 
		},

		/**
		 * Discard duplicate medias based on their content
		 */
		FilterDuplicateMedia {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// One of a family of independent SMALLINT switches; FilterDuplicateMedia and each
				// FilterDuplicateStories variant has its own column.
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories
		 */
		FilterDuplicateStories {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// The general story switch; the variants that follow each add one more field to
				// compare on.
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on story's body
		 */
		FilterDuplicateStoriesByBody {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the story's entitlement ID
		 */
		FilterDuplicateStoriesByEntitlementId {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on a story's headline
		 */
		FilterDuplicateStoriesByHeadLine {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the story's keywords
		 */
		FilterDuplicateStoriesByKeywords {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on a story's original headline
		 */
		FilterDuplicateStoriesByOriginalHeadLine {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the story's overline
		 */
		FilterDuplicateStoriesByOverLine {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the story's revision ID
		 */
		FilterDuplicateStoriesByRevisionId {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the story's slugline
		 */
		FilterDuplicateStoriesBySlugLine {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Discard duplicate stories based on the files associated with the story
		 */
		FilterDuplicateStoriesAssociatedFiles {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Configuration file used to configure the Agent
		 */
		ConfigurationFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				// Another File column with the 1024-character path limit.
				return File.class;
			} 
		},

		/**
		 * File path where generated feed files should be stored
		 */
		FeedFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * The default naming for the generated feed files when generated
		 */
		FeedNamingFormat {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Enum-valued settings are stored as VARCHAR, here 64 characters for
				// FeedNamingFormat names, the longer of which, IdDate, is only six.
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// FeedNamingFormat.class resolves to the enum type Enums.FeedNamingFormat, not to
				// this constant of the same name, because a class literal accepts only a type
				// name.
				return FeedNamingFormat.class;
			} 
		},

		/**
		 * The default folder structure when feed files are generated
		 */
		FeedFolderStructure {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// Same resolution as above: the class literal names Enums.FeedFolderStructure even
				// inside the constant called FeedFolderStructure.
				return FeedFolderStructure.class;
			} 
		},

		/**
		 * The means in which entitlements are scheduled for polling of their Web Feeds
		 */
		Scheduling {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// VARCHAR(32) fits every Scheduling name; the longest, ByNumberOfFilesLowestFirst
				// and ByNumberOfBytesLowestFirst, are 26 characters each.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				// Scheduling.class names the nested enum type, even from inside this constant's
				// body.
				return Scheduling.class;
			} 
		},

		/**
		 * The number of concurrent entitlements that are processed through their polling sessions
		 */
		ProcessEntitlementThreadPoolSize {
			public int getSqlType() {
				// Pool sizes are SMALLINT, which holds -32768 to 32767, a narrower range than the
				// int reported as their Java type.
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// int.class, the primitive type; the three thread-pool columns are declared alike.
				return int.class;
			} 
		},

		/**
		 * The number of concurrent entries that may be ingested
		 */
		ProcessEntryThreadPoolSize {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		/**
		 * The number of concurrent media files that may be saved
		 */
		ProcessMediaThreadPoolSize {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		/**
		 * Expired feed files that are no longer needed are deleted
		 */
		DeleteExpiredFeedFiles {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Specifies the number of milliseconds that a saved feed file is available before it expires. The agent will
		 *  delete expired feed files
		 */
		DeleteExpiredFeedFilesExpiration {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// The expiration is a millisecond count, stored as BIGINT and read as long.
				return long.class;
			} 
		},

		/**
		 * Has no doc comment; an int index held in a SMALLINT column.
		 */
		LogBackupIndex {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		/**
		 * New log files are created if the maximum limit is reached for the current log file
		 */
		LogMaxFileSize {
			public int getSqlType() {
				// A byte size limit, so BIGINT and long are used instead of SMALLINT.
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * Where the log file is stored
		 */
		LogFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * The amount of detail at which event are recorded in the log
		 */
		LogLevel {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// 32 characters is ample for LogLevel names, the longest being the five letters of
				// DEBUG and ERROR.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				// LogLevel.class here is the Enums.LogLevel type; inside a class literal, the name
				// cannot mean this constant.
				return LogLevel.class;
			} 
		},

		/**
		 * The type of logging for the application
		 */
		LogType {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The longest LogType name, SingleRollingFile, is 17 characters, within the 32
				// declared here.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return LogType.class;
			} 
		},

		/**
		 * Email ingestion log entries
		 */
		EmailLogEntries {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// The on/off switch for emailing entries; the threshold is chosen by the
				// EmailLogEntriesLevel column that follows.
				return boolean.class;
			} 
		},

		/**
		 * The lowest level of ingestion log entries to send by Email
		 */
		EmailLogEntriesLevel {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The longest EmailLogEntriesLevel name is five characters, ERROR.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return EmailLogEntriesLevel.class;
			} 
		},

		/**
		 * Where to send the ingestion log entry if mailing log entries is enabled
		 */
		EmailAddress {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// A single address of up to 64 characters, typed as a plain String.
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		/**
		 * The name of the serial port that will be used for serial output
		 */
		SerialPortName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The only VARCHAR(128) column in the schema.
				return new Integer(128);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		/**
		 * The baud rate of the serial port
		 */
		SerialBaudRate {
			public int getSqlType() {
				// The only column in the schema declared INTEGER rather than SMALLINT or BIGINT.
				return Types.INTEGER;
			}
			
			public String getSqlTypeName() {
				return "INTEGER";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		/**
		 * The number of data bits in the serial port
		 */
		SerialDataBits {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The Java type is the enum itself, not an int, even though each SerialDataBits
				// constant also carries an int through getValue.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return SerialDataBits.class;
			} 
		},

		/**
		 * The number of stop bits in the serial port
		 */
		SerialStopBits {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The longest SerialStopBits name, STOPBITS_1_5, is 12 characters, inside the 32
				// allowed.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return SerialStopBits.class;
			} 
		},

		/**
		 * The parity of the serial port
		 */
		SerialParity {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The longest SerialParity names, PARITY_EVEN and PARITY_SPACE, are 11 and 12
				// characters.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return SerialParity.class;
			} 
		},

		/**
		 * The flow control for the serial port
		 */
		SerialFlowControl {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// The longest SerialFlowControl name, FLOWCONTROL_XONXOFF_OUT, is 23 characters,
				// still within 32.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return SerialFlowControl.class;
			} 
		};
		
		/**
		 * Points back to Table.ApplicationPreferences, the constant whose getTableColumns returns
		 * this enum's columns.
		 */
		final static Table table = Table.ApplicationPreferences;
		final static Map <Integer, ApplicationPreferencesTableColumn> lookupByOrdinal = new HashMap<Integer, ApplicationPreferencesTableColumn>();
		final static Map <String, ApplicationPreferencesTableColumn> lookupByString = new HashMap<String, ApplicationPreferencesTableColumn>();
	    static {
	        for (ApplicationPreferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Ordinals follow the declaration order above, so inserting a column anywhere but the end
		 * shifts every later column's ordinal by one.
		 */
		public static ApplicationPreferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static ApplicationPreferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Default per-feed settings. Its columns are those of FeedPreferencesTableColumn without
	 * EntitlementId, EntitlementName, EntitlementType and FeedType, but the order differs:
	 * ContentFolderStructure is ordinal 1 here and 2 there, so columns are matched between the two
	 * by name, not by ordinal.
	 */
	public enum DefaultFeedPreferencesTableColumn implements TableColumn
	{
		/**
		 * File path where content files should be stored
		 */
		ContentFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * The default folder structure when content files are saved
		 */
		ContentFolderStructure {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// The class literal names Enums.ContentFolderStructure; the longest of its names,
				// EntitlementAndEntry, is 19 characters, within 64.
				return ContentFolderStructure.class;
			} 
		},

		/**
		 * The default naming for content files
		 */
		ContentNamingFormat {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// The class literal names Enums.ContentNamingFormat, whose longest name, 36
				// characters, fits the 64 declared here.
				return ContentNamingFormat.class;
			} 
		},

		/**
		 * Expired content files that are no longer needed are deleted
		 */
		DeleteExpiredContentFiles {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Specifies the number of milliseconds that a saved content file is available before it expires. The agent will
		 *  delete expired content files
		 */
		DeleteExpiredContentFilesExpiration {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Milliseconds as long in a BIGINT column, like the other duration columns.
				return long.class;
			} 
		},

		/**
		 * The number of milliseconds the polling session is suspended when no new entries are detected
		 */
		EmptyFeedSleepTime {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// A sleep duration in milliseconds; BIGINT holds the full long range.
				return long.class;
			} 
		},

		/**
		 * The timestamp that corresponds to when the last polling session was run for the entitlement
		 */
		LastPollingSessionTime {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * The maximum number of entries that will be processed from a feed
		 */
		MaxEntriesPerFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// An int read from a SMALLINT column, so counts above 32767 are outside the SQL
				// type's range.
				return int.class;
			} 
		},

		/**
		 * The minimum delay in milliseconds that must pass before the feed becomes eligible for the next polling session
		 *  after that last completed polling session
		 */
		MinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// A delay in milliseconds, another long in a BIGINT column.
				return long.class;
			} 
		},

		/**
		 * Only save the feed
		 */
		OnlySaveFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Only save feeds that have entries; do not save feeds that do not have entries
		 */
		OnlySaveFeedsThatHaveEntries {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The priority for the entitlement
		 */
		Priority {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				// null as for every SMALLINT column; the column holds priorities in the SMALLINT
				// range.
				return null;
			}
			
			public Class<?> getJavaType() {
				// Integer.class, the wrapper, unlike the other SMALLINT columns here, which report
				// int or boolean.
				return Integer.class;
			} 
		},

		/**
		 * Run script
		 */
		RunScript {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Script file
		 */
		RunScriptFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// A script path with the same 1024-character limit as the other File columns.
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * Run the script only if the entire entry is successfully ingested
		 */
		RunScriptOnlyIfEntireEntryIsSuccessfullyIngested {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Save all ANPA and IPTC filings
		 */
		SaveAllAnpaIptcFilings {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// The Save and Serial switches from here on are all SMALLINT columns read as
				// boolean.
				return boolean.class;
			} 
		},

		/**
		 * Create story ANPA file in addition to the sub Anpa files
		 */
		SaveAnpa {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Retain each entry's data in its native format
		 */
		SaveEntryXml {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Keep each feed after it has been parsed and converted to Atom XML
		 */
		SaveFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Use HTML formatting as much as possible for stories
		 */
		SaveHnews {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Save IPTC files
		 */
		SaveIptc {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Create story NITF file in addition to the sub Nitf files
		 */
		SaveNitf {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Create "pretty" plain text out of Nitf
		 */
		SavePlainTextOfNitf {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The sequence number of the next polling session
		 */
		SequenceNumber {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// A long counter stored as BIGINT.
				return long.class;
			} 
		},

		/**
		 * Enable sending an ANPA component over the serial port
		 */
		SerialAnpa {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Enable sending an IPTC component over the serial port
		 */
		SerialIptc {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The last time the entitlement was updated
		 */
		Updated {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Long.class, the wrapper, as for ApplicationPreferences' configuration
				// timestamps, while LastPollingSessionTime above uses long.class.
				return Long.class;
			} 
		},

		/**
		 * Use the agent's default media filters for ingested content
		 */
		UseDefaultMediaFilters {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		};
		
		/**
		 * Points back to Table.DefaultFeedPreferences.
		 */
		final static Table table = Table.DefaultFeedPreferences;
		final static Map <Integer, DefaultFeedPreferencesTableColumn> lookupByOrdinal = new HashMap<Integer, DefaultFeedPreferencesTableColumn>();
		final static Map <String, DefaultFeedPreferencesTableColumn> lookupByString = new HashMap<String, DefaultFeedPreferencesTableColumn>();
	    static {
	        for (DefaultFeedPreferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static DefaultFeedPreferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static DefaultFeedPreferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Three columns whose names and types repeat those of FeedPreferencesTableColumn:
	 * EntitlementId as BIGINT, ContentFilePath as VARCHAR(1024) and the expiration as BIGINT.
	 */
	public enum DeleteExpiredContentTableColumn implements TableColumn
	{
		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// long in BIGINT, the same representation as EntitlementId in every other table
				// that has one.
				return long.class;
			} 
		},

		ContentFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		DeleteExpiredContentFilesExpiration {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		};
		
		/**
		 * Points back to Table.DeleteExpiredContent.
		 */
		final static Table table = Table.DeleteExpiredContent;
		final static Map <Integer, DeleteExpiredContentTableColumn> lookupByOrdinal = new HashMap<Integer, DeleteExpiredContentTableColumn>();
		final static Map <String, DeleteExpiredContentTableColumn> lookupByString = new HashMap<String, DeleteExpiredContentTableColumn>();
	    static {
	        for (DeleteExpiredContentTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static DeleteExpiredContentTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static DeleteExpiredContentTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Two BIGINT columns read as long; a 32-bit int hash code widens into this column without
	 * loss.
	 */
	public enum DuplicateMediaTableColumn implements TableColumn
	{
		HashCode {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		LastModified {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// A long in BIGINT, the same representation as the timestamp columns elsewhere.
				return long.class;
			} 
		};
		
		final static Table table = Table.DuplicateMedia;
		final static Map <Integer, DuplicateMediaTableColumn> lookupByOrdinal = new HashMap<Integer, DuplicateMediaTableColumn>();
		final static Map <String, DuplicateMediaTableColumn> lookupByString = new HashMap<String, DuplicateMediaTableColumn>();
	    static {
	        for (DuplicateMediaTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static DuplicateMediaTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static DuplicateMediaTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * The same two columns as DuplicateMediaTableColumn, but a separate enum type: its constants
	 * never equal those, and getTable returns DuplicateStories.
	 */
	public enum DuplicateStoriesTableColumn implements TableColumn
	{
		HashCode {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		LastModified {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		};
		
		final static Table table = Table.DuplicateStories;
		final static Map <Integer, DuplicateStoriesTableColumn> lookupByOrdinal = new HashMap<Integer, DuplicateStoriesTableColumn>();
		final static Map <String, DuplicateStoriesTableColumn> lookupByString = new HashMap<String, DuplicateStoriesTableColumn>();
	    static {
	        for (DuplicateStoriesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static DuplicateStoriesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static DuplicateStoriesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Unlike in the preference tables, Updated here is VARCHAR(24) text with String as its Java
	 * type, so a column's name does not fix its type across tables.
	 */
	public enum EntryReferencesTableColumn implements TableColumn
	{
		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		Index {
			public int getSqlType() {
				// An int position held in SMALLINT, paired with EntitlementId above.
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		ItemId {
			public int getSqlType() {
				// Item, revision and parent identifiers are all VARCHAR(64) strings.
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		RevisionId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		ParentItemId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		ParentRevisionId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		PublishingStatus {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// A shorter limit of 24 characters, shared with the Updated column below.
				return new Integer(24);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		TransmissionReference {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		Updated {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(24);
			}
			
			public Class<?> getJavaType() {
				// String rather than Long: this Updated column holds text, not a numeric
				// timestamp.
				return String.class;
			} 
		};
		
		/**
		 * Points back to Table.EntryReferences.
		 */
		final static Table table = Table.EntryReferences;
		final static Map <Integer, EntryReferencesTableColumn> lookupByOrdinal = new HashMap<Integer, EntryReferencesTableColumn>();
		final static Map <String, EntryReferencesTableColumn> lookupByString = new HashMap<String, EntryReferencesTableColumn>();
	    static {
	        for (EntryReferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static EntryReferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static EntryReferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Per-entitlement feed settings: the DefaultFeedPreferences columns plus EntitlementId,
	 * EntitlementName, EntitlementType and FeedType. ContentNamingFormat is ordinal 1 here but 2
	 * in the defaults enum, because the two content columns are declared in the opposite order.
	 */
	public enum FeedPreferencesTableColumn implements TableColumn
	{
		/**
		 * File path where content files should be stored
		 */
		ContentFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * The naming for content files
		 */
		ContentNamingFormat {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return ContentNamingFormat.class;
			} 
		},

		/**
		 * The folder structure when content files are saved
		 */
		ContentFolderStructure {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return ContentFolderStructure.class;
			} 
		},

		/**
		 * Expired content files that are no longer needed are deleted
		 */
		DeleteExpiredContentFiles {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Specifies the number of milliseconds that a saved content file is available before it expires. The agent will
		 *  delete expired content files
		 */
		DeleteExpiredContentFilesExpiration {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * The number of milliseconds the polling session is suspended when no new entries are detected
		 */
		EmptyFeedSleepTime {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * The unique ID for the entitlement
		 */
		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// long in BIGINT, matching the EntitlementId column of the other per-entitlement
				// tables.
				return long.class;
			} 
		},

		/**
		 * The name of the entitlement
		 */
		EntitlementName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Names may reach 512 characters, longer than any other non-path text column
				// except OriginalFileName.
				return new Integer(512);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		/**
		 * Whether the entitlement is defined as a product, a saved search or a package
		 */
		EntitlementType {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				// The class literal names Enums.EntitlementType, whose three names fit well within
				// 32 characters.
				return EntitlementType.class;
			} 
		},

		/**
		 * The type of feed the entitlement will process
		 */
		FeedType {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				// The class literal names Enums.FeedType; its names, Atom and NewsMlG2, are at
				// most eight characters.
				return FeedType.class;
			} 
		},

		/**
		 * The timestamp that corresponds to when the last polling session was run for the entitlement
		 */
		LastPollingSessionTime {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * The maximum number of entries that will be processed from a feed
		 */
		MaxEntriesPerFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		/**
		 * The minimum delay in milliseconds that must pass before the feed becomes eligible for the next polling session
		 *  after that last completed polling session
		 */
		MinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * Only save the feed
		 */
		OnlySaveFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Only save feeds that have entries; do not save feeds that do not have entries
		 */
		OnlySaveFeedsThatHaveEntries {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The priority for the entitlement
		 */
		Priority {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Integer.class as in the defaults table, so code that copies defaults into a feed
				// row meets the same wrapper type on both sides.
				return Integer.class;
			} 
		},

		/**
		 * Run script
		 */
		RunScript {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Script file
		 */
		RunScriptFilePath {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				return File.class;
			} 
		},

		/**
		 * Run the script only if the entire entry is successfully ingested
		 */
		RunScriptOnlyIfEntireEntryIsSuccessfullyIngested {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Save all ANPA and IPTC filings
		 */
		SaveAllAnpaIptcFilings {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Create story ANPA file in addition to the sub Anpa files
		 */
		SaveAnpa {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Retain each entry's data in its native format
		 */
		SaveEntryXml {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Keep each feed after it has been parsed and converted to Atom XML
		 */
		SaveFeed {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Use HTML formatting as much as possible for stories
		 */
		SaveHnews {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Save IPTC files
		 */
		SaveIptc {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Create story NITF file in addition to the sub Nitf files
		 */
		SaveNitf {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Create "pretty" plain text out of Nitf
		 */
		SavePlainTextOfNitf {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The sequence number of the next polling session
		 */
		SequenceNumber {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		/**
		 * Enable sending an ANPA component over the serial port
		 */
		SerialAnpa {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * Enable sending an IPTC component over the serial port
		 */
		SerialIptc {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		/**
		 * The last time the entitlement was updated
		 */
		Updated {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Long wrapper, identical to the Updated column of the defaults table and unlike
				// the String-typed Updated in EntryReferences.
				return Long.class;
			} 
		},

		/**
		 * Use the agent's default media filters for ingested content
		 */
		UseDefaultMediaFilters {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		};
		
		/**
		 * Points back to Table.FeedPreferences.
		 */
		final static Table table = Table.FeedPreferences;
		final static Map <Integer, FeedPreferencesTableColumn> lookupByOrdinal = new HashMap<Integer, FeedPreferencesTableColumn>();
		final static Map <String, FeedPreferencesTableColumn> lookupByString = new HashMap<String, FeedPreferencesTableColumn>();
	    static {
	        for (FeedPreferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static FeedPreferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static FeedPreferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Columns for one media-filter row, used by both the MediaFilters and DefaultMediaFilters
	 * tables: entitlement, extension, format, index, name, role, type and a file-name pattern.
	 */
	public enum MediaFiltersTableColumn implements TableColumn
	{
		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		FileNameExtension {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Eight characters is enough for every FileNameExtension name; the longest are
				// four letters, such as anpa, iptc, html and jpeg.
				return new Integer(8);
			}
			
			public Class<?> getJavaType() {
				return FileNameExtension.class;
			} 
		},

		Format {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		Index {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		MediaFilterName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		MediaRole {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// 32 characters here, against only 12 for the same MediaRole type in
				// MediaReferencesTableColumn.
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return MediaRole.class;
			} 
		},

		MediaType {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(32);
			}
			
			public Class<?> getJavaType() {
				return MediaType.class;
			} 
		},

		OriginalFileNamePattern {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				// Pattern.class marks text meant to compile as a java.util.regex pattern; up to
				// 1024 characters are allowed.
				return Pattern.class;
			} 
		};
		
		/**
		 * Always Table.MediaFilters; this field cannot also report DefaultMediaFilters, so code
		 * starting from that table has to keep the Table value itself.
		 */
		final static Table table = Table.MediaFilters;
		final static Map <Integer, MediaFiltersTableColumn> lookupByOrdinal = new HashMap<Integer, MediaFiltersTableColumn>();
		final static Map <String, MediaFiltersTableColumn> lookupByString = new HashMap<String, MediaFiltersTableColumn>();
	    static {
	        for (MediaFiltersTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static MediaFiltersTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static MediaFiltersTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Columns recording each media item of an entry: identifiers, indexes, extension, format,
	 * role, type, original name, a related-media switch and the source URL.
	 */
	public enum MediaReferencesTableColumn implements TableColumn
	{
		ContentId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Content and filing identifiers are VARCHAR(64) strings.
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		EntryIndex {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// EntryIndex and Index are both int in SMALLINT, like the other index columns in
				// the schema.
				return int.class;
			} 
		},

		FileNameExtension {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(8);
			}
			
			public Class<?> getJavaType() {
				return FileNameExtension.class;
			} 
		},

		FilingId {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		Format {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(64);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		Index {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		MediaRole {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Twelve is exactly the length of PhysicalMain, the longest MediaRole name, while
				// MediaFiltersTableColumn allows 32 for the same enum.
				return new Integer(12);
			}
			
			public Class<?> getJavaType() {
				return MediaRole.class;
			} 
		},

		MediaType {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Seven equals the length of Graphic, the longest MediaType name, so a MediaType
				// constant with a longer name would not fit this limit.
				return new Integer(7);
			}
			
			public Class<?> getJavaType() {
				return MediaType.class;
			} 
		},

		OriginalFileName {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				// Original file names may reach 512 characters, half the limit for paths.
				return new Integer(512);
			}
			
			public Class<?> getJavaType() {
				return String.class;
			} 
		},

		RelatedMedia {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return boolean.class;
			} 
		},

		Url {
			public int getSqlType() {
				return Types.VARCHAR;
			}
			
			public String getSqlTypeName() {
				return "VARCHAR";
			}
			
			public Integer getSqlTypeParameter() {
				return new Integer(1024);
			}
			
			public Class<?> getJavaType() {
				// URL values are given the full 1024-character length used for paths.
				return URL.class;
			} 
		};
		
		/**
		 * Points back to Table.MediaReferences.
		 */
		final static Table table = Table.MediaReferences;
		final static Map <Integer, MediaReferencesTableColumn> lookupByOrdinal = new HashMap<Integer, MediaReferencesTableColumn>();
		final static Map <String, MediaReferencesTableColumn> lookupByString = new HashMap<String, MediaReferencesTableColumn>();
	    static {
	        for (MediaReferencesTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static MediaReferencesTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static MediaReferencesTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Per-entitlement counters. Every count is an int held in SMALLINT, so totals above 32767 fall
	 * outside the SQL type's range.
	 */
	public enum StatisticsTableColumn implements TableColumn
	{
		EntitlementId {
			public int getSqlType() {
				return Types.BIGINT;
			}
			
			public String getSqlTypeName() {
				return "BIGINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return long.class;
			} 
		},

		FeedsPulledCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				// Counters from here on share this shape: SMALLINT, no length, int.class.
				return int.class;
			} 
		},

		FilesDerivedFromFeedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		FilesSentToSerialPortCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		AudioFilesIngestedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		PhotoFilesIngestedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		GraphicFilesIngestedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		VideoFilesIngestedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		},

		TextFilesIngestedCount {
			public int getSqlType() {
				return Types.SMALLINT;
			}
			
			public String getSqlTypeName() {
				return "SMALLINT";
			}
			
			public Integer getSqlTypeParameter() {
				return null;
			}
			
			public Class<?> getJavaType() {
				return int.class;
			} 
		};
		
		/**
		 * Points back to Table.Statistics.
		 */
		final static Table table = Table.Statistics;
		final static Map <Integer, StatisticsTableColumn> lookupByOrdinal = new HashMap<Integer, StatisticsTableColumn>();
		final static Map <String, StatisticsTableColumn> lookupByString = new HashMap<String, StatisticsTableColumn>();
	    static {
	        for (StatisticsTableColumn v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static StatisticsTableColumn lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static StatisticsTableColumn lookupByString(String value) {
			return lookupByString.get(value);
		}

		public static Table getTable() {
			return table;
		}

	    abstract public int getSqlType();

	    abstract public String getSqlTypeName();

	    abstract public Integer getSqlTypeParameter();

	    abstract public Class<?> getJavaType();
	}

	/**
	 * Five scheduling policies, listed as names of at most 26 characters so they fit the
	 * VARCHAR(32) Scheduling column.
	 */
	public enum Scheduling {
		FirstComeFirstServe,
		ByPriority,
		ByNumberOfFilesLowestFirst,
		ByNumberOfBytesLowestFirst,
		RoundRobin;
		
		final static Map <Integer, Scheduling> lookupByOrdinal = new HashMap<Integer, Scheduling>();
		final static Map <String, Scheduling> lookupByString = new HashMap<String, Scheduling>();
	    static {
	        for (Scheduling v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		/**
		 * Ordinals 0 to 4 in declaration order, FirstComeFirstServe first.
		 */
		public static Scheduling lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static Scheduling lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * The constants use lower camel case, so name(), toString() and the lookupByString key are all
	 * spelled like getConfig or setConfig.
	 */
	public enum ConfigServerAction {
		getAgentRegistration,
		updateAgentRegistration,
		updateAgentStatus,
		getConfig,
		setConfig;

		final static Map <Integer, ConfigServerAction> lookupByOrdinal = new HashMap<Integer, ConfigServerAction>();
		final static Map <String, ConfigServerAction> lookupByString = new HashMap<String, ConfigServerAction>();
	    static {
	        for (ConfigServerAction v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static ConfigServerAction lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static ConfigServerAction lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Per-platform native names, with no lookup maps. Unix and Unknown return null from both
	 * driver methods and Unknown also from the open command, so callers have to handle null for
	 * those platforms.
	 */
	public enum Platform {
		Windows64 {
			// Both Windows constants share the driver file name and differ only in the resource
			// folder the file is taken from.
			@Override public String getRxtxSerialDriverName() {
				return "rxtxSerial.dll";
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				return "serial/win64/rxtxSerial.dll";
			}

			// Both Windows constants use the same command for opening a window.
			@Override public String getNativeCommandForOpenWindow() {
				return "explorer.exe";
			}
		}, 

		Windows32 {
			@Override public String getRxtxSerialDriverName() {
				return "rxtxSerial.dll";
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				return "serial/win32/rxtxSerial.dll";
			}

			@Override public String getNativeCommandForOpenWindow() {
				return "explorer.exe";
			}
		}, 

		Mac {
			@Override public String getRxtxSerialDriverName() {
				return "librxtxSerial.jnilib";
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				// A relative resource path whose last segment equals getRxtxSerialDriverName, as
				// it does for every constant that returns a path.
				return "serial/mac/librxtxSerial.jnilib";
			}

			@Override public String getNativeCommandForOpenWindow() {
				return "open";
			}
		}, 

		/**
		 * Has an open command, shared with Linux, but no bundled driver, so both driver methods
		 * return null.
		 */
		Unix {
			@Override public String getRxtxSerialDriverName() {
				return null;
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				return null;
			}

			@Override public String getNativeCommandForOpenWindow() {
				return "xdg-open";
			}
		}, 

		Linux {
			@Override public String getRxtxSerialDriverName() {
				return "librxtxSerial.so";
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				// The file name at the end matches getRxtxSerialDriverName for Linux.
				return "serial/linux-i686/librxtxSerial.so";
			}

			@Override public String getNativeCommandForOpenWindow() {
				return "xdg-open";
			}
		}, 

		/**
		 * Every method returns null, covering platforms not matched by any other constant.
		 */
		Unknown {
			@Override public String getRxtxSerialDriverName() {
				return null;
			}

			@Override public String getRxtxSerialDriverResourcePath() {
				return null;
			}

			@Override public String getNativeCommandForOpenWindow() {
				return null;
			}
		};
		
	    abstract public String getRxtxSerialDriverName();
	    
	    abstract public String getRxtxSerialDriverResourcePath();
	    
	    abstract public String getNativeCommandForOpenWindow();
	}

	/**
	 * Three levels of folder protection; ProtectedFolder assigns ChildFiles to the root folders
	 * and the working directory and AllNestedFilesAndFolders to all others, and none of its
	 * constants uses UnProtected.
	 */
	public enum FolderProtectionLevel {
		UnProtected,
		ChildFiles, 
		AllNestedFilesAndFolders
	}

	/**
	 * toString is overridden to return the folder path, so printing a constant shows the path
	 * while name() and valueOf still use the constant name. There are no lookup maps here, and
	 * LinuxRoot and MacRoot both return "/", which would collide in a string-keyed map.
	 */
	public enum ProtectedFolder 
	{
		WhereTheJarIsRunning {
			@Override public String toString() {
				// Reads the user.dir system property on each call, so the result follows any later
				// System.setProperty rather than being fixed when the class loads.
				return System.getProperty("user.dir");
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.ChildFiles;
			} 
		},
		
		WhereTheDerbyDictionaryIs {
			@Override public String toString() {
				// Built as user.dir, then the platform's file.separator, then the simple name of
				// the WebFeedsAgent class; with user.dir set to /opt/agent on a Unix-like system,
				// this gives /opt/agent/WebFeedsAgent.
				return System.getProperty("user.dir") + 
					System.getProperty("file.separator")  + 
					WebFeedsAgent.class.getSimpleName();
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxBin {
			@Override public String toString() {
				return "/bin";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxBoot {
			@Override public String toString() {
				return "/boot";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxDev {
			@Override public String toString() {
				return "/dev";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxEtc {
			@Override public String toString() {
				return "/etc";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxRoot {
			@Override public String toString() {
				return "/";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				// ChildFiles for the root, rather than the AllNestedFilesAndFolders given to its
				// subfolders listed here.
				return FolderProtectionLevel.ChildFiles;
			} 
		},
		LinuxSbin {
			@Override public String toString() {
				return "/sbin";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxUsr {
			@Override public String toString() {
				return "/usr";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		LinuxVar {
			@Override public String toString() {
				return "/var";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},

		MacApplications {
			@Override public String toString() {
				return "/Applications";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		MacLibrary {
			@Override public String toString() {
				return "/Library";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		MacRoot {
			@Override public String toString() {
				return "/";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.ChildFiles;
			} 
		},
		MacSystem {
			@Override public String toString() {
				return "/System";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},

		WindowsRoot {
			@Override public String toString() {
				// The Java escape makes this the three characters c, colon and one backslash.
				return "c:\\";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				// Like the Linux and Mac roots, the drive root is protected at the ChildFiles
				// level only.
				return FolderProtectionLevel.ChildFiles;
			} 
		},
		WindowsSystem {
			@Override public String toString() {
				return "c:\\windows";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		WindowsPrograms {
			@Override public String toString() {
				return "c:\\Program Files";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		},
		WindowsSystem2 {
			@Override public String toString() {
				return "c:\\winnt";
			} 
			
			@Override public FolderProtectionLevel getFolderProtectionLevel() {
				return FolderProtectionLevel.AllNestedFilesAndFolders;
			} 
		};
		
		/**
		 * Each constant must state its level; a new folder constant without this override does not
		 * compile.
		 */
		abstract public FolderProtectionLevel getFolderProtectionLevel();
	};

	/**
	 * The constants are lower case so that name(), toString() and the lookupByString keys match
	 * extensions as usually written; lookupByString("jpg") finds jpg, while "JPG" returns null
	 * because matching is case-sensitive.
	 */
	public enum FileNameExtension 
	{ 
		ai {
			@Override public EnumSet<MediaType> getMediaTypes() {
				// Each getMediaTypes call builds a new set, here holding only Graphic.
				return EnumSet.of(MediaType.Graphic);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		anpa {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		bin {
			@Override public EnumSet<MediaType> getMediaTypes() {
				// bin claims every MediaType, and is the only extension whose set includes Binary.
				return EnumSet.allOf(MediaType.class);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		fh8 {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Graphic);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		fh9 {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Graphic);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		flv {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		html {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		iptc {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		jpeg {
			// jpeg and jpg are separate constants that both map to Photo.
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Photo);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		jpg {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Photo);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		log {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				// log is the only extension that reports false here.
				return false;
			}
		}, 
		mov {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		mp2 {
			// mp2 is grouped with Video, like the other mp and mpg entries except mp3.
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		mp3 {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Audio);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		mpg {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		mp4 {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		pdf {
			@Override public EnumSet<MediaType> getMediaTypes() {
				// pdf is grouped with Graphic, alongside ai, fh8 and fh9.
				return EnumSet.of(MediaType.Graphic);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		ra {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Audio);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		rm {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		sff {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Photo);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		txt {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		wav {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Audio);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		wmv {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Video);
			}
			
			public boolean isExpireable() {
				return true;
			}
		}, 
		xml {
			@Override public EnumSet<MediaType> getMediaTypes() {
				return EnumSet.of(MediaType.Text);
			}
			
			public boolean isExpireable() {
				return true;
			}
		};

		/**
		 * Filled by the static block from the lower-case names, so the keys are exactly the
		 * extension strings listed above.
		 */
		final static Map <Integer, FileNameExtension> lookupByOrdinal = new HashMap<Integer, FileNameExtension>();
		final static Map <String, FileNameExtension> lookupByString = new HashMap<String, FileNameExtension>();
	    static {
	        for (FileNameExtension v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static FileNameExtension lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static FileNameExtension lookupByString(String value) {
			return lookupByString.get(value);
		}

		/**
		 * Each constant returns a freshly built EnumSet; callers may change it without affecting
		 * other calls.
		 */
		abstract public EnumSet<MediaType> getMediaTypes();

		/**
		 * Lets each extension decide whether it is expireable; every constant answers true except
		 * log.
		 */
		abstract public boolean isExpireable();
	}

	/**
	 * Seven roles; PhysicalMain, at 12 characters, is the longest name and sets the VARCHAR(12)
	 * used for MediaRole in MediaReferences.
	 */
	public enum MediaRole 
	{ 
		Caption, 
		Script, 
		Main, 
		PhysicalMain,
		Preview, 
		Shotlist, 
		Thumbnail; 

		final static Map <Integer, MediaRole> lookupByOrdinal = new HashMap<Integer, MediaRole>();
		final static Map <String, MediaRole> lookupByString = new HashMap<String, MediaRole>();
	    static {
	        for (MediaRole v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static MediaRole lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static MediaRole lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * Six types; Graphic, at 7 characters, is the longest name and sets the VARCHAR(7) used for
	 * MediaType in MediaReferences.
	 */
	public enum MediaType { 
		Audio, 
		Binary, 
		Graphic, 
		Photo, 
		Text, 
		Video;

		final static Map <Integer, MediaType> lookupByOrdinal = new HashMap<Integer, MediaType>();
		final static Map <String, MediaType> lookupByString = new HashMap<String, MediaType>();
	    static {
	        for (MediaType v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static MediaType lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static MediaType lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * getValue equals the number in each name, 5 to 8, which here is also ordinal plus five; use
	 * getValue rather than ordinal so that reordering the constants cannot change it.
	 */
	public enum SerialDataBits
	{
		DATABITS_5 {
			@Override public int getValue() {
				return 5;
			}; 
		},
		DATABITS_6 {
			@Override public int getValue() {
				return 6;
			}; 
		},
		DATABITS_7 {
			@Override public int getValue() {
				return 7;
			}; 
		},
		DATABITS_8 {
			@Override public int getValue() {
				return 8;
			}; 
		};
		
		abstract public int getValue();
	}

	public enum SerialFlowControl
	{
		/**
		 * No lookup maps: the column holding this enum is matched by name through valueOf, and the
		 * int comes from getValue.
		 */
		FLOWCONTROL_NONE {
			@Override public int getValue() {
				return 0;
			}; 
		},
		FLOWCONTROL_RTSCTS_IN {
			@Override public int getValue() {
				return 1;
			}; 
		},
		FLOWCONTROL_RTSCTS_OUT {
			@Override public int getValue() {
				return 2;
			}; 
		},
		FLOWCONTROL_XONXOFF_IN {
			@Override public int getValue() {
				// The nonzero values 1, 2, 4 and 8 are distinct powers of two, so modes can be
				// combined into one int with bitwise OR; RTSCTS_IN combined with RTSCTS_OUT gives
				// 3, and NONE adds nothing.
				return 4;
			}; 
		},
		FLOWCONTROL_XONXOFF_OUT {
			@Override public int getValue() {
				return 8;
			}; 
		};
		
		abstract public int getValue();
	}

	/**
	 * Declared alphabetically, so ordinals do not match values: PARITY_NONE has ordinal 2 but
	 * getValue 0, and PARITY_EVEN has ordinal 0 but getValue 2.
	 */
	public enum SerialParity
	{
		PARITY_EVEN {
			@Override public int getValue() {
				return 2;
			}; 
		},
		PARITY_MARK {
			@Override public int getValue() {
				return 3;
			}; 
		},
		PARITY_NONE {
			@Override public int getValue() {
				return 0;
			}; 
		},
		PARITY_ODD {
			@Override public int getValue() {
				return 1;
			}; 
		},
		PARITY_SPACE {
			@Override public int getValue() {
				return 4;
			}; 
		};
		
		abstract public int getValue();
	}

	public enum SerialStopBits 
	{
		/**
		 * The values do not follow the names: STOPBITS_1 gives 1 and STOPBITS_2 gives 2, but
		 * STOPBITS_1_5 gives 3.
		 */
		STOPBITS_1 {
			@Override public int getValue() {
				return 1;
			}; 
		},
		STOPBITS_1_5 {
			@Override public int getValue() {
				return 3;
			}; 
		},

		STOPBITS_2 {
			@Override public int getValue() {
				return 2;
			}; 
		};

		abstract public int getValue();
	}

	/**
	 * Two feed formats, Atom at ordinal 0 and NewsMlG2 at ordinal 1, looked up by name or ordinal.
	 */
	public enum FeedType 
	{ 
		Atom, 
		NewsMlG2; 

		final static Map <Integer, FeedType> lookupByOrdinal = new HashMap<Integer, FeedType>();
		final static Map <String, FeedType> lookupByString = new HashMap<String, FeedType>();
	    static {
	        for (FeedType v : values()) {
	        	lookupByOrdinal.put(v.ordinal(), v);
	        	lookupByString.put(v.toString(), v);
	        }
	    }
		
		public static FeedType lookupByOrdinal(int id) {
			return lookupByOrdinal.get(id);
		}
		
		public static FeedType lookupByString(String value) {
			return lookupByString.get(value);
		}
	}

	/**
	 * The common view of every column constant, so schema code can walk Table.getTableColumns
	 * without knowing the concrete enum. getSqlType and getSqlTypeName must describe the same
	 * type, and getSqlTypeParameter is the length for VARCHAR columns and null for every SMALLINT,
	 * INTEGER and BIGINT column declared here.
	 */
	public interface TableColumn
	{
	    public int getSqlType();

	    public String getSqlTypeName();

	    /**
	     * A boxed Integer so it can be null for fixed-size types; unboxing a null result to int
	     * would throw NullPointerException.
	     */
	    public Integer getSqlTypeParameter();

	    /**
	     * May be a primitive class such as long.class or a wrapper such as Long.class, and the two
	     * are not equal.
	     */
	    public Class<?> getJavaType();
	}
}
