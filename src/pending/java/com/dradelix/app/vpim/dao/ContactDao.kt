package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ContactDao {
    @Query("SELECT * FROM contacts")
    fun getAll(): List<ContactEntity>

    /**
     * Returns null when no contact has this email.
     */
    @Query("SELECT * FROM contacts WHERE email = :email LIMIT 1")
    fun findByEmail(email: String): ContactEntity?

    @Insert
    fun insert(contact: ContactEntity): Unit

    /**
     * Update and delete match rows by the email key. Without a matching row they change nothing.
     */
    @Update
    fun update(contact: ContactEntity): Unit

    @Delete
    fun delete(contact: ContactEntity): Unit

    @Query("delete from contacts")
    fun deleteAll()

    @Query("DELETE FROM contacts WHERE email = :email")
    fun deleteByEmail(email: String): Unit

    /**
     * Emits the whole list again after any change to contacts.
     */
    @Query("SELECT * FROM contacts")
    fun observeContacts(): LiveData<List<ContactEntity>>
}
