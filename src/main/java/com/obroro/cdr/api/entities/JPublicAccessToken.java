/*
 * Entity on public_access_token whose value is compared with the bearer token. In the tests a row
 * with a future date passes even when it is not visible, and a row with a past date fails even
 * when it is visible.
 */
package com.obroro.cdr.api.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A token that gives access to the API without a sign-in, until its expiration date; a visible
 * token without an expiration date is always accepted.
 */
@Entity
@Table(name = "public_access_token")
public class JPublicAccessToken {

	/**
	 * The name is the primary key, so two rows cannot share a name; value is not declared unique
	 * here.
	 */
	@Id
	private String name;

	private String value;

	private Boolean visible;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "expiration_date")
	private Date expirationDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
}
