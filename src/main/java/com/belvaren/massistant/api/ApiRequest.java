/*
 * Wraps one server command to be sent: a CommandType, a raw byte body, a retry counter and a map
 * of typed extra values. Requests sort by their type's code, then by creation time, so sorting
 * puts lower codes first and, within a code, older requests first. createRecognizeCommand builds a
 * recognition request's JSON body from spoken texts and from each loaded skill with its installed
 * revision.
 */
package com.belvaren.massistant.api;

import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest implements Comparable {
	private CommandType type;
	private int attempts;
	private long timestamp;
	private byte[] body;
	
	/**
	 * Shared by the long and string setters, so a key holds one value; reading it with the other
	 * type's getter throws IllegalArgumentException.
	 */
	private HashMap attributes;

	// Orders by command type code; messages with equal codes are ordered by creation time.
	@Override
	public final int compareTo(Object that) {
		int ret = 0;
		ApiRequest other = (ApiRequest) that;
		// The same instance compares as equal. Timestamps order messages that share a code.
		if (other != this) {
			if (this.type.getCode() < other.type.getCode()) {
				ret = -1;
			} else if (this.type.getCode() > other.type.getCode()) {
				ret = 1;
			} else {
				// Equal codes and equal timestamps give 0, e.g. two requests of code 10 created in
				// the same millisecond.
				if (this.timestamp < other.timestamp) {
					ret = -1;
				} else if (this.timestamp > other.timestamp) {
					ret = 1;
				}
			}
		}
		return ret;
	}

	/**
	 * Leaves body null and timestamp 0, so such a request sorts ahead of any timestamped request
	 * with the same code.
	 */
	public ApiRequest(CommandType type) {
		if (type == null) {
			throw new IllegalArgumentException("type can't be null");
		}
		this.type = type;
		this.attempts = 0;
		this.attributes = new HashMap();
	}

	public ApiRequest(CommandType type, byte[] body) {
		this(type);
		
		if(body==null){
			throw new IllegalArgumentException("body null");
		}
		
		this.body = body;
		// Creation time in milliseconds, used by compareTo to break ties between equal codes.
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public final String toString() {
		return String.format("type=%s", new Object[] { this.type.toString() });
	}

	public final CommandType getType() {
		return this.type;
	}

	public final byte[] getBody() {
		return this.body;
	}

	public final int getAttempts() {
		return this.attempts;
	}

	public final void incrementAttempts(){
		this.attempts += 1;
	}

	public final void setLongAttribute(ParamKey key, Long value) {
		this.attributes.put(key, value);
	}

	public final void setStringAttribute(ParamKey key, String value) {
		this.attributes.put(key, value);
	}

	/**
	 * Returns null when the key is unset; a String stored under the key throws instead of being
	 * converted.
	 */
	public final Long getLongAttribute(ParamKey key) {
		Object value = this.attributes.get(key);
	    Long ret;
	    if(value==null){
	      ret=null;
	    }else{
	      if(!(value instanceof Long)){
	    	  throw new IllegalArgumentException(String.format("type %s instread of Long", new Object[] { value.getClass().getSimpleName() }));
	      }
	      ret=(Long)value;
	    }
	    return ret;
	}
	
	public final String getStringAttribute(ParamKey key) {
		Object value = this.attributes.get(key);
	    String ret;
	    if(value==null){
	      ret=null;
	    }else{
	      if (!(value instanceof String)) {
	          throw new IllegalArgumentException(String.format("type %s instread of String", new Object[] { value.getClass().getSimpleName() }));
	      }
	      ret=(String)value;
	    }
	    return ret;
	}
	
	/**
	 * Body shape is {"aliasId":..., "texts":[...], "skills":[{"id":..., "revision":...}, ...]},
	 * with one skills entry per loaded skill.
	 */
	public static ApiRequest createRecognizeCommand(ArrayList<String> textList, SkillManager skillManager, String aliasId) {
		JSONObject body = new JSONObject();
		try {
			body.put("aliasId", aliasId);
			body.put("texts", new JSONArray(textList));
			JSONArray skillList = new JSONArray();
			for (DirectorySkill skill : (List<DirectorySkill>) skillManager.getLoadedSkills()) {
				String skillId = skill.getId();
				JSONObject skillData = new JSONObject();
				skillData.put("id", skillId);
				skillData.put("revision", skillManager.getInstalledRevision(skillId));
				skillList.put(skillData);
			}
			body.put("skills", skillList);
		} catch (JSONException e) {
		}
		// A JSONException is swallowed, so the request carries whatever fields were added before
		// it; getBytes uses the platform default charset.
		return new ApiRequest(CommandType.COMMAND_RECOGNIZE, body.toString().getBytes());
	}
}
